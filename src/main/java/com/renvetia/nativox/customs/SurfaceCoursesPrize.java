/*
 * Renders a grid of purchase buttons onto a SurfaceView from a worker thread and maps touches back
 * to the ID of an item not yet owned. resume starts a thread whose run loop calls draw about every
 * 31 ms. The first draw on a valid surface loads the categories and records which courses, packs
 * and super pack are owned. It then builds the buttons for the current orientation into
 * mButtonList and hides the loading spinner on the main looper, and later draws only repaint that
 * list. detectButtonClicked reads the same list, and pause stops and joins the thread.
 */
package com.renvetia.nativox.customs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renvetia.nativox.R;
import com.renvetia.nativox.fragments.FragmentAnonymous;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.views.CourseButton;
import com.renvetia.nativox.views.PackButton;
import com.renvetia.nativox.views.SuperPackButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Draws the purchase screen: a super pack button, category pack buttons and course buttons below,
 * each tinted by purchase state. A background thread builds the buttons, then paints them.
 */
public class SurfaceCoursesPrize extends SurfaceView implements Runnable {

	private Context mContext = null;
	private SurfaceHolder holder = null;
	private boolean running = true;
	private Handler handler = null;
	private Paint mPaitText = null;
	/**
	 * Filled once by initButtons_*: index 0 is the super pack, 1 to 3 are the category packs in
	 * CATEGORIES_ID order, and 4 to 15 are the twelve courses column by column; paintButton and
	 * detectButtonClicked walk it in this order.
	 */
	private ArrayList<CourseButton> mButtonList = new ArrayList<CourseButton>();
	private ProgressDialog progressDialog = null;

	/**
	 * Category IDs of the three columns, left to right; index i also selects Colors[i],
	 * PurchasedColors[i] and TitlesCategories[i].
	 */
	private final int[] CATEGORIES_ID = new int[] { 1, 2, 4 };
	/**
	 * Course IDs laid out column-major, four per column: entry 4*i+j is row j of column i, and
	 * TitlesCourses is read with the same index.
	 */
	private final int[] COURSES_ID = { 17, 10, 6, 12, 14, 11, 13, 8, 7, 9, 16, 15 };
	/**
	 * Keyed by the course ID parsed from the category data; the button loops unbox these values
	 * directly.
	 */
	private HashMap<Integer, Boolean> mPurchasedCourses = new HashMap<Integer, Boolean>(COURSES_ID.length);
	private HashMap<Integer, Boolean> mPurchasedPack = new HashMap<Integer, Boolean>(CATEGORIES_ID.length);
	/**
	 * Set to true only when every category counts as a fully purchased pack.
	 */
	private boolean mPurchasedSuperPack = false;

	private String[] TitlesCourses = NVApplication.getAppContext().getResources()
			.getStringArray(R.array.courses_names);

	private String[] TitlesCategories = NVApplication.getAppContext().getResources()
			.getStringArray(R.array.categories_names);
	private int[] Colors = { R.color.business, R.color.day_to_day, R.color.topics };

	// Cambiar los colores si se compro el pack
	private int[] PurchasedColors = { R.color.business_translucent, R.color.day_to_day_translucent,
			R.color.topics_translucent };

	private Thread t;
	private final float FPS = 32f;
	private final float TIME = (1000f);
	/**
	 * 1000 / 32 = 31.25, truncated to 31 ms of sleep between frames.
	 */
	private final long REFESH_RATE = (long) (TIME / FPS);
	/**
	 * Set by initButtons_* so that draw builds the buttons only once.
	 */
	private boolean isCreated = false;

	/**
	 * Each margin adds to the one before, giving 0.02 of screen height for the big button and 0.17
	 * for the pack row; MARGIN_TOP_CATEGORIES (0.25) is applied to a row height, not to the
	 * screen.
	 */
	private float MARGIN_TOP_TITLE = 0.0f;
	private float MARGIN_TOP_BIG_BUTTON = MARGIN_TOP_TITLE + 0.02f;
	private float MARGIN_TOP_BUTTONS = MARGIN_TOP_BIG_BUTTON + 0.15f;
	private float MARGIN_TOP_CATEGORIES = MARGIN_TOP_BUTTONS + 0.08f;
	/**
	 * SIZE_BUTTONS is the share of the height below the pack row that the five rows divide;
	 * PADDING_BOTTOM_BUTTON draws each button at 80% of its row height so a gap remains under it.
	 */
	private float SIZE_BUTTONS = 0.7f;
	private float SIZE_BIG_BUTTON = 0.10f;
	private float PADDING_BOTTOM_BUTTON = 0.8f;

	/**
	 * One pack row plus four course rows, which is why the course loops run to NUM_BUTTON_Y - 1.
	 */
	private int NUM_BUTTON_X = 3;
	private int NUM_BUTTON_Y = 5;

	private boolean drawOk = false;

	/**
	 * Landscape margins start 0.01 lower, giving 0.03, 0.18 and 0.26.
	 */
	private float LANDSCAPE_MARGIN_TOP_TITLE = 0.01f;
	private float LANDSCAPE_MARGIN_TOP_BIG_BUTTON = LANDSCAPE_MARGIN_TOP_TITLE + 0.02f;
	private float LANDSCAPE_MARGIN_TOP_BUTTONS = LANDSCAPE_MARGIN_TOP_BIG_BUTTON + 0.15f;
	private float LANDSCAPE_MARGIN_TOP_CATEGORIES = LANDSCAPE_MARGIN_TOP_BUTTONS + 0.08f;
	private float LANDSCAPE_SIZE_BUTTONS = 0.7f;
	private float LANDSCAPE_SIZE_BIG_BUTTON = 0.10f;
	private float LANDSCAPE_PADDING_BOTTOM_BUTTON = 0.8f;

	public SurfaceCoursesPrize(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SurfaceCoursesPrize(Context context) {
		super(context);
		init(context);
	}

	public SurfaceCoursesPrize(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Shared by all constructors: caches the holder and a white, anti-aliased 40 px paint that
	 * paintText uses.
	 */
	public void init(Context context) {
		this.mContext = context;
		holder = getHolder();

		mPaitText = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaitText.setColor(Color.WHITE);
		mPaitText.setTextSize(40f);
		mPaitText.setStyle(Paint.Style.FILL);
		mPaitText.setStrokeWidth(1);
	}

	/**
	 * The listener appends to the local list, and the list is returned right after the request;
	 * callers poll until it is non-empty, so the entries may arrive after this method returns.
	 */
	private List<Category> getAll() {
		final ArrayList<Category> categories = new ArrayList<>();
		NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
			@Override
			public void onGetCategories(List<Category> categoryList, Error error) {
				// On error a toast is shown and nothing is added, so the list stays empty.
				if (error == null) {
					for (Category cat : categoryList) {
						categories.add(cat);
					}
				} else {
					Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return categories;
	}

	/**
	 * Centres the text by subtracting half its measured width from the middle; the baseline sits
	 * at MARGIN_TOP_TITLE of the height, which is y = 0 with the current value.
	 */
	public void paintText(Canvas canvas, int mWhidth, int mHeight) {

		String s = "Cursos";
		Rect r = new Rect();

		mPaitText.getTextBounds(s, 0, s.length(), r);
		canvas.drawText(s, mWhidth / 2 - (r.width() / 2), mHeight * (MARGIN_TOP_TITLE), mPaitText);
	}

	/**
	 * Each button is translated to its laid-out left and top so it draws in its own coordinates;
	 * save and restore stop the translations from adding up across buttons.
	 */
	public void paintButton(Canvas canvas) {
		for (int i = 0; i < mButtonList.size(); i++) {
			{
				CourseButton k = mButtonList.get(i);
				canvas.save();
				canvas.translate(k.getLeft(), k.getTop());
				k.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * EXACTLY specs force the view to sizeX by sizeY, and layout places it at despX, despY; these
	 * bounds are what paintButton's getLeft/getTop and detectButtonClicked's getHitRect read back.
	 */
	public CourseButton createButton(Canvas canvas, int sizeX, int sizeY, int despX, int despY) {
		CourseButton layout = new CourseButton(mContext);
		Rect bounds = new Rect(despX, despY, despX + sizeX, despY + sizeY);

		layout.setDrawingCacheEnabled(true);
		int buttonWidthSpec = View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY);
		int buttonHeightSpec = View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY);
		layout.measure(buttonWidthSpec, buttonHeightSpec);

		layout.layout(despX, despY, despX + sizeX, despY + sizeY);

		return layout;
	}

	/**
	 * Same measure-and-layout steps as createButton, for the super pack view.
	 */
	public SuperPackButton createSuperPackButton(Canvas canvas, int sizeX, int sizeY, int despX, int despY) {
		SuperPackButton layout = new SuperPackButton(mContext);
		Rect bounds = new Rect(despX, despY, despX + sizeX, despY + sizeY);

		layout.setDrawingCacheEnabled(true);
		int buttonWidthSpec = View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY);
		int buttonHeightSpec = View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY);
		layout.measure(buttonWidthSpec, buttonHeightSpec);

		layout.layout(despX, despY, despX + sizeX, despY + sizeY);

		return layout;
	}

	/**
	 * Same measure-and-layout steps as createButton, for a category pack view.
	 */
	public PackButton createPackButton(Canvas canvas, int sizeX, int sizeY, int despX, int despY) {
		PackButton layout = new PackButton(mContext);
		Rect bounds = new Rect(despX, despY, despX + sizeX, despY + sizeY);

		layout.setDrawingCacheEnabled(true);
		int buttonWidthSpec = View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY);
		int buttonHeightSpec = View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY);
		layout.measure(buttonWidthSpec, buttonHeightSpec);
		layout.layout(despX, despY, despX + sizeX, despY + sizeY);

		return layout;
	}

	/**
	 * Same flow as initButtons_portrait, except that the super pack spans 65% of the screen width
	 * and the three columns share that width.
	 */
	private void initButtons_landscape() {
		int cont2 = 0;
		List<Category> categories = new ArrayList<>();
		categories = getAll();
		// Waits in 50 ms steps until getAll's listener has put at least one category into the
		// list.
		while (categories.size() == 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		for (Category cat : categories) {
			int cont = 0;
			mPurchasedSuperPack = false;
			boolean packPurchased = false;
			for (Course course : cat.getCourses()) {
				boolean purchased = false;
				if (course.isPurchased()) {
					cont++;
					purchased = true;
				}
				mPurchasedCourses.put(Integer.parseInt(course.getCourseId()), purchased);
			}
			// A pack counts as purchased when exactly four of its courses are owned, which matches
			// the four course rows in each column.
			if (cont == 4) {
				packPurchased = true;
				cont2++;
			}
			mPurchasedPack.put(cat.getCategoryId(), packPurchased);
		}
		// The super pack counts as owned when all three packs were counted, for example cont2 = 3.
		if (cont2 == CATEGORIES_ID.length) {
			mPurchasedSuperPack = true;
		}

		isCreated = true;
		// The spinner is found through the parent view and hidden by a Handler on the main looper,
		// because this method runs on the drawing thread.
		final ProgressBar progressBar = (ProgressBar) ((View) getParent())
				.findViewById(R.id.progress_loading_purchase);
		handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});

		Point mScreenSize = getWindowSize();
		Canvas canvas = holder.lockCanvas();

		int despX = 0;
		int despY = 0;
		// With a 1920 px wide screen the super pack is 1248 px wide, and after division each
		// column is 416 px.
		int sizeX = (int) ((float) mScreenSize.x * 0.65f);
		int sizeY = 0;

		despY = (int) (mScreenSize.y * LANDSCAPE_MARGIN_TOP_BIG_BUTTON);
		sizeY = (int) (mScreenSize.y * LANDSCAPE_SIZE_BIG_BUTTON);

		SuperPackButton superPackButton = createSuperPackButton(canvas, sizeX, sizeY, despX, despY);
		superPackButton.setID(0);
		superPackButton.setPurchased(mPurchasedSuperPack);
		if (mPurchasedSuperPack) {
			superPackButton.setBackgroundColor(Color.argb(50, 160, 160, 160));
		} else {
			superPackButton.setBackgroundColor(Color.argb(255, 160, 160, 160));
		}
		superPackButton.buildDrawingCache();
		superPackButton.setTitle(getContext().getResources().getString(R.string.super_pack));

		mButtonList.add(superPackButton);

		despY = (int) (mScreenSize.y * LANDSCAPE_MARGIN_TOP_BUTTONS);
		despX = 0;
		sizeX = sizeX / NUM_BUTTON_X;
		sizeY = (int) ((mScreenSize.y - despY) * LANDSCAPE_SIZE_BUTTONS / (float) NUM_BUTTON_Y);

		// Recorrido secundario (Categorias)
		for (int i = 0; i < NUM_BUTTON_X; i++) {
			int colorB = NVApplication.getAppContext().getResources().getColor(Colors[i]);
			int despXAux = despX + (sizeX * i);

			PackButton layout = createPackButton(canvas, sizeX, (int) ((sizeY) * LANDSCAPE_PADDING_BOTTOM_BUTTON),
					despXAux, despY);
			layout.setID(CATEGORIES_ID[i]);
			layout.setTitle(TitlesCategories[i]);

			// The map lookup is unboxed, so it needs an entry for this category ID.
			layout.setPurchased(mPurchasedPack.get(layout.getID()));
			if (mPurchasedPack.get(layout.getID())) {
				int color = getContext().getResources().getColor(PurchasedColors[i]);
				layout.setBackgroundColor(color);
			} else {
				layout.setBackgroundColor(getContext().getResources().getColor(Colors[i]));
			}
			layout.buildDrawingCache();
			mButtonList.add(layout);
		}

		// Moves below the pack row and then adds a quarter of a row height as a gap before the
		// course rows.
		despY += sizeY;
		despY = despY + (int) ((sizeY) * LANDSCAPE_MARGIN_TOP_CATEGORIES);

		// Recorrido de cursos
		for (int i = 0; i < NUM_BUTTON_X; i++) {

			int despXAux = despX + (sizeX * i);
			int colorB = NVApplication.getAppContext().getResources().getColor(Colors[i]);

			for (int j = 0; j < NUM_BUTTON_Y - 1; j++) {
				int despYAux = despY + (sizeY * j);
				CourseButton layout = createButton(canvas, sizeX, (int) ((sizeY) * LANDSCAPE_PADDING_BOTTOM_BUTTON),
						despXAux, despYAux);
				// Each column holds (NUM_BUTTON_Y - 1) courses.
				layout.setID(COURSES_ID[(NUM_BUTTON_Y - 1) * i + j]);
				layout.setTitle(TitlesCourses[(NUM_BUTTON_Y - 1) * i + j]);

				layout.setPurchased(mPurchasedCourses.get(layout.getID()));
				if (mPurchasedCourses.get(layout.getID())) {
					int color = getContext().getResources().getColor(PurchasedColors[i]);
					layout.setBackgroundColor(color);
				} else {
					layout.setBackgroundColor(getContext().getResources().getColor(Colors[i]));
				}
				layout.buildDrawingCache();
				mButtonList.add(layout);
			}
		}
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Worked example on 1080x1920: the super pack is at y 38 with height 192; packs start at y 326
	 * and are 360 wide, with rows of (1920-326)*0.7/5 = 223 px, of which 178 px are drawn; course
	 * rows start at 326+223+55 = 604.
	 */
	private void initButtons_portrait() {
		int cont2 = 0;
		List<Category> categories = new ArrayList<>();
		categories = getAll();
		while (categories.size() == 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		for (Category cat : categories) {
			int cont = 0;
			mPurchasedSuperPack = false;
			boolean packPurchased = false;
			for (Course course : cat.getCourses()) {
				boolean purchased = false;
				if (course.isPurchased()) {
					cont++;
					purchased = true;
				}
				mPurchasedCourses.put(Integer.parseInt(course.getCourseId()), purchased);
			}
			if (cont == 4) {
				packPurchased = true;
				cont2++;
			}
			mPurchasedPack.put(cat.getCategoryId(), packPurchased);
		}
		if (cont2 == CATEGORIES_ID.length) {
			mPurchasedSuperPack = true;
		}

		isCreated = true;
		final ProgressBar progressBar = (ProgressBar) ((View) getParent())
				.findViewById(R.id.progress_loading_purchase);
		handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});

		Point mScreenSize = getWindowSize();
		Canvas canvas = holder.lockCanvas();

		int despX = 0;
		int despY = (int) (mScreenSize.y * MARGIN_TOP_BIG_BUTTON);
		int sizeX = mScreenSize.x;
		int sizeY = (int) (mScreenSize.y * SIZE_BIG_BUTTON);

		SuperPackButton superPackButton = createSuperPackButton(canvas, sizeX, sizeY, despX, despY);
		superPackButton.setID(0);
		superPackButton.setPurchased(mPurchasedSuperPack);
		if (mPurchasedSuperPack) {
			superPackButton.setBackgroundColor(Color.argb(50, 160, 160, 160));
		} else {
			superPackButton.setBackgroundColor(Color.argb(255, 160, 160, 160));
		}
		superPackButton.buildDrawingCache();
		superPackButton.setTitle(getContext().getResources().getString(R.string.super_pack));

		mButtonList.add(superPackButton);

		despY = (int) (mScreenSize.y * MARGIN_TOP_BUTTONS);
		despX = 0;
		sizeX = mScreenSize.x / NUM_BUTTON_X;
		// The five rows share 70% of the height left under the pack row's top.
		sizeY = (int) ((mScreenSize.y - despY) * SIZE_BUTTONS / (float) NUM_BUTTON_Y);

		// Recorrido secundario (Categorias)
		for (int i = 0; i < NUM_BUTTON_X; i++) {
			int colorB = NVApplication.getAppContext().getResources().getColor(Colors[i]);
			int despXAux = despX + (sizeX * i);

			PackButton layout = createPackButton(canvas, sizeX, (int) ((sizeY * PADDING_BOTTOM_BUTTON)), despXAux,
					despY);
			layout.setID(CATEGORIES_ID[i]);
			layout.setTitle(TitlesCategories[i]);

			layout.setPurchased(mPurchasedPack.get(layout.getID()));
			if (mPurchasedPack.get(layout.getID())) {
				int color = getContext().getResources().getColor(PurchasedColors[i]);
				layout.setBackgroundColor(color);
			} else {
				layout.setBackgroundColor(getContext().getResources().getColor(Colors[i]));
			}
			layout.buildDrawingCache();
			mButtonList.add(layout);
		}

		despY += sizeY;
		// Continuing the example: 326 + 223 = 549, plus (int)(223*0.25) = 55, gives 604.
		despY = despY + (int) ((sizeY) * MARGIN_TOP_CATEGORIES);

		// Recorrido de cursos
		for (int i = 0; i < NUM_BUTTON_X; i++) {

			int despXAux = despX + (sizeX * i);
			int colorB = NVApplication.getAppContext().getResources().getColor(Colors[i]);

			for (int j = 0; j < NUM_BUTTON_Y - 1; j++) {
				int despYAux = despY + (sizeY * j);
				CourseButton layout = createButton(canvas, sizeX, (int) ((sizeY * PADDING_BOTTOM_BUTTON)), despXAux,
						despYAux);
				// For column i = 1 and row j = 2 the index is 4*1+2 = 6, which gives course ID 13
				// and the seventh title.
				layout.setID(COURSES_ID[(NUM_BUTTON_Y - 1) * i + j]);
				layout.setTitle(TitlesCourses[(NUM_BUTTON_Y - 1) * i + j]);

				layout.setPurchased(mPurchasedCourses.get(layout.getID()));
				if (mPurchasedCourses.get(layout.getID())) {
					int color = getContext().getResources().getColor(PurchasedColors[i]);
					layout.setBackgroundColor(color);
				} else {
					layout.setBackgroundColor(getContext().getResources().getColor(Colors[i]));
				}
				layout.buildDrawingCache();
				mButtonList.add(layout);
			}
		}
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Returns the size of the whole default display, so all positions are computed from the
	 * display rather than from this view's own size.
	 */
	private Point getWindowSize() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	private void paintLines(Canvas canvas) {
		CourseButton buttonA = mButtonList.get(0);
		CourseButton buttonB = mButtonList.get(11);
		CourseButton buttonC = mButtonList.get(7);
		CourseButton buttonD = mButtonList.get(15);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawLine(buttonA.getX() + buttonA.getWidth() / 2, buttonA.getY() + buttonA.getHeight() + 25,
				(buttonC.getX() + buttonC.getWidth() / 2), buttonA.getY() + buttonA.getHeight() + 25, paint);

		canvas.drawLine(buttonA.getX() + buttonA.getWidth() / 2, buttonA.getY() + buttonA.getHeight() + 25,
				(buttonD.getX() + buttonD.getWidth() / 2), buttonA.getY() + buttonA.getHeight() + 25, paint);

		canvas.drawLine(buttonC.getX() + buttonB.getWidth() / 2, buttonA.getY() + buttonA.getHeight() + 25,
				(buttonC.getX() + buttonC.getWidth() / 2), buttonC.getY() + buttonC.getHeight() / 2, paint);

		canvas.drawLine(buttonA.getX() + buttonA.getWidth() / 2, buttonA.getY() + buttonA.getHeight(),
				(buttonB.getX() + buttonB.getWidth() / 2), buttonB.getY() + buttonB.getHeight() / 2, paint);

		canvas.drawLine(buttonD.getX() + buttonD.getWidth() / 2, buttonA.getY() + buttonA.getHeight() + 25,
				(buttonD.getX() + buttonD.getWidth() / 2), buttonD.getY() + buttonD.getHeight() / 2, paint);
	}

	/**
	 * Builds the buttons for the orientation on the first valid surface, then paints them. The
	 * isValid check keeps lockCanvas off a surface that does not exist yet. Synchronized because
	 * onViewCreated and onResume each start a drawing thread.
	 */
	public synchronized void draw() {
		if (holder.getSurface().isValid()) {
			if (!isCreated) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) initButtons_landscape(); else initButtons_portrait();
			}
			// Every frame after the first, a fresh canvas is locked and the whole button list is
			// painted again.
			Canvas canvas = holder.lockCanvas();
			paintButton(canvas);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void run() {
		// Only pause clears running; an InterruptedException from the sleep is caught, and the
		// loop then checks the flag again.
		while (running == true) {
			try {
				draw();
				Thread.sleep(REFESH_RATE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a thread started by resume. interrupt cuts short the current sleep, join waits until
	 * run returns, and clearing t lets the next resume start a new thread.
	 */
	public void pause() {
		t.interrupt();
		drawOk = false;
		running = false;
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		t = null;
	}

	/**
	 * A new Thread is created each time, because a finished thread cannot be started again.
	 */
	public void resume() {
		running = true;
		drawOk = true;
		t = new Thread(this);
		t.start();
	}

	/**
	 * Returns the ID of the button under (x, y) if it is not yet purchased (0 for the super pack);
	 * it returns -1 when the button is owned or when no button is hit.
	 */
	public int detectButtonClicked(int x, int y) {
		int id = -1;
		if (!NVPreferencesManager.isUserAnonymous()) {
			Rect rect = new Rect();
			for (int i = 0; i < mButtonList.size(); i++) {
				mButtonList.get(i).getHitRect(rect);

				mButtonList.get(i).getID();
				if (rect.contains(x, y)) {
					// The first button in list order whose hit rectangle contains the point
					// decides the result.
					if (!mButtonList.get(i).getPurchased()) {
						return mButtonList.get(i).getID();
					} else {
						return -1;
					}
				}
			}
		} else {
			// Anonymous users get the FragmentAnonymous dialog instead, and -1 is returned.
			FragmentAnonymous fragmentAnonymous = FragmentAnonymous.newInstance();
			fragmentAnonymous.show(NVApplication.getFragmentManager(), "fragmentAnonymous");
		}
		return id;
	}
}
