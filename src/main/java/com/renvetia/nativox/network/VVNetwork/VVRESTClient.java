/*
 * Wraps a Retrofit RestAdapter.Builder and caches one service proxy created from it. Setters for
 * client, endpoint, converter, interceptor and error handler push their value into the shared
 * builder and rebuild the cached proxy, so a proxy fetched earlier keeps the old settings.
 * setClientCertificate turns a PKCS12 keystore into an SSL socket factory on the current
 * OkHttpClient. A static block replaces the process-wide ProxySelector on first use of the class.
 */
package com.renvetia.nativox.network.VVNetwork;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.Converter;

	/*
	 * This class is base class for REST
	 * implementation using retrofit!
	 */
public abstract class VVRESTClient {
    /**
     * Shared by every setter, so settings accumulate across rebuilds.
     */
    private RestAdapter.Builder builder;
    private Object service;
    private String hostName;
    private OkHttpClient client;
    private Converter converter;
    private RequestInterceptor requestInterceptor;
    private ErrorHandler errorHandler;
    private Class<?> serviceClass;
    private PKCS12 pk12;
    protected VVRESTClient() {
        builder = new RestAdapter.Builder();
    }

    /**
     * Builds only when no proxy exists or another interface is asked for; getService(A),
     * getService(B), getService(A) builds three times, as the cache keeps only the last class. The
     * cast is unchecked.
     */
    public <T> T getService(Class<T> serviceClass) {
        if((service == null) || (!serviceClass.equals(this.serviceClass))) {
            this.serviceClass = serviceClass;
            service = builder.build().create(serviceClass);
        }
        return (T) service;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
        builder.setClient(new OkClient(this.client));
        // Rebuilds only once a proxy exists; otherwise the next getService picks up the new
        // client.
        if(service != null) {
            service = builder.build().create(serviceClass);
        }
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
        builder.setEndpoint(this.hostName);
        if(service != null) {
            service = builder.build().create(serviceClass);
        }
    }

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    public void setServiceClass(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public Converter getConverter() {
        return converter;
    }

    public void setConverter(Converter converter) {
        this.converter = converter;
        builder.setConverter(this.converter);
        // Checks serviceClass rather than service, so after setServiceClass alone this already
        // creates the proxy.
        if(serviceClass != null) {
            service = builder.build().create(serviceClass);
        }
    }

    public RequestInterceptor getRequestInterceptor() {
        return requestInterceptor;
    }

    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        this.requestInterceptor = requestInterceptor;
        builder.setRequestInterceptor(this.requestInterceptor);
        if(serviceClass != null) {
            service = builder.build().create(serviceClass);
        }
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        builder.setErrorHandler(this.errorHandler);
        if(serviceClass != null) {
            service = builder.build().create(serviceClass);
        }
    }
    /**
     * Replaces the JVM-wide default selector, so the direct-only rule reaches every
     * ProxySelector.getDefault caller in the process, not just this client.
     */
    static
    {
        // Always connect directly, bypassing any configured proxy
        ProxySelector.setDefault(new ProxySelector()
        {
            @Override
            public List<Proxy> select(URI uri)
            {
                List<Proxy> proxies = new ArrayList<>();
                proxies.add(Proxy.NO_PROXY);
                return proxies;
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException failure)
            {
            }
        });
    }

    /**
     * setClient must have run first, since client is dereferenced here. Passing the same client
     * back gives the builder a fresh OkClient wrapper and rebuilds any cached proxy.
     */
    public void setClientCertificate(PKCS12 pk12) {
        this.pk12 = pk12;
        client.setSslSocketFactory(getSocketFactory());
        setClient(client);
    }

    /**
     * Returns null if any step throws, the exception only being printed; e.g. a null passphrase
     * fails at toCharArray inside the try. With no pk12 the key managers stay empty, so no client
     * certificate is offered.
     */
    private final SSLSocketFactory getSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        KeyManager[] keyManagers = new KeyManager[0];
        try {
            if(pk12 != null) {
                final KeyStore keystore = KeyStore.getInstance("PKCS12");
                keystore.load(pk12.getBytes(), pk12.getPassphrase().toCharArray());
                KeyManagerFactory kmf =
                        KeyManagerFactory.getInstance("X509");
                // The keystore passphrase doubles as the key password, so store and key must share
                // it.
                kmf.init(keystore, pk12.getPassphrase().toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext context = SSLContext.getInstance("SSL");
            // Server certificates are checked against the platform's trusted CAs
            context.init(keyManagers, null, new SecureRandom());
            sslSocketFactory = context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    public class NaiveTrustManager implements X509TrustManager
    {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }
}
