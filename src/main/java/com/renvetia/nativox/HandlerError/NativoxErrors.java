/*
 * Groups empty marker classes, one per kind of error. They carry no data, so their type alone says
 * which error happened, as when ActivityLesson's onEvent handles ErrorJsonMalformed from EventBus.
 */
package com.renvetia.nativox.HandlerError;

public class NativoxErrors {
    public static class ErrorStatusFalse{

        public  ErrorStatusFalse(){

        }

    }
    public static class ErrorJsonMalformed{

        public ErrorJsonMalformed(){

        }
    }
    public static class ErrorApacheErrorCode{

        public ErrorApacheErrorCode(){

        }
    }
    public static class ErrorServerNotResponse{

        public ErrorServerNotResponse(){

        }
    }
    public static class ErrorNoNetworkConnection{

        public ErrorNoNetworkConnection(){


        }
    }
    public static class UnknownError{

        public UnknownError(){

        }
    }
}
