/*
 * Shows a swipeable intro guide in a ViewPager. The adapter lazily builds one WelcomeFragment per
 * drawable in imgs, and the images in directorLayout mark the current page. initData picks four or
 * five images from GlobalConfig.isRoadEyesVersion and shows the login and register buttons only in
 * the five-page variant. The start button opens MainActivity when launched from the splash page
 * and otherwise just finishes. The page also finishes when userMgr reports register or logon
 * success, and onStop triggers the start button if the user left without tapping any button.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.framework.IMsgObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 引导页面
 * 
 */

public class IntroActivity extends AbsDftActivity implements IMsgObserver {

	/**
	 * 引导页数
	 */
	private int INTRO_NUM = 4;

	private ViewPager viewPager;
	/**
	 * Cached fragments indexed by page position, possibly with null gaps; onDestroy recycles each
	 * non-null entry.
	 */
	private List<WelcomeFragment> pages = new ArrayList<IntroActivity.WelcomeFragment>(INTRO_NUM);
	/**
	 * Filled by initData; getCount reads its size, so the adapter can only be attached after
	 * initData has run.
	 */
	private List<Integer> imgs = null;
	private ViewGroup directorLayout;
	private View startBtn;
	
	/** 他ui接入页面 */
	private int startFrom = -1;
	/** Activity启动目的值 */
	public static final int FORM_SPLASH_VALUE = 1;
	/**
	 * Intent extra key whose int value is read into startFrom; FORM_SPLASH_VALUE selects the route
	 * to MainActivity.
	 */
	public final static String FORM_SPLASH = "form_splash";
	/**
	 * Extra set to true on the intents that open the login and register pages.
	 */
	public final static String ISJUMPINTRO = "isJumpIntro";
	/**
	 * Set when the user taps start, login or register, and cleared in onRestart; onStop only
	 * auto-clicks start while it is false.
	 */
	private boolean isUserOpt = false;

	class pagerAdapter extends FragmentPagerAdapter {

		public pagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public synchronized Fragment getItem(int position) {
			// Fragments are created lazily and cached by position; positions not yet requested
			// are held as null entries so that any position can be stored.
			if (position >= pages.size() || pages.get(position) == null) {
				WelcomeFragment fragment = new WelcomeFragment();
				fragment.setImg(imgs.get(position));
				// Pads with nulls so the set below is in range, e.g. requesting position 3 with
				// two cached entries appends two nulls (size 4) and then fills index 3.
				while (pages.size() <= position) {
					pages.add(null);
				}
				pages.set(position, fragment);
				return fragment;
			} else {
				return pages.get(position);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}
	
	/**
	 * Shows one intro drawable as the background of welcome_img; setImg must be called before
	 * onCreateView, which reads imageRes.
	 */
	public static class WelcomeFragment extends Fragment {
		ImageView welcomeImage;
		View rootView = null;
		int imageRes;
		Bitmap bitmap = null;

		/**
		 * Decodes the resource at half resolution (inSampleSize 2) into the bitmap field so
		 * recycleBitmap can release it, and returns null when decoding fails; width is the shorter
		 * screen side, height the longer.
		 */
		private Drawable scaleBitmap(int resId) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = Math.min(dm.widthPixels, dm.heightPixels);
			int height = Math.max(dm.widthPixels, dm.heightPixels);
			Options opts = new Options();
			opts.outHeight = height;
			opts.outWidth = width;
			opts.inPurgeable = true;
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeResource(getResources(), resId, opts);
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(bitmap);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.intro_fragment_layout, null);
			welcomeImage = (ImageView) rootView.findViewById(R.id.welcome_img);
			welcomeImage.setBackgroundResource(imageRes);
			return rootView;
		}

		/**
		 * Dereferences welcomeImage, so it expects onCreateView to have run; clearing the
		 * background with 0 detaches the drawable as well.
		 */
		public void recycleBitmap() {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			welcomeImage.setBackgroundResource(0);
		}

		public void setImg(int id) {
			imageRes = id;
		}
	}

	private void initData() {
		if (GlobalConfig.isRoadEyesVersion()) {
			// Raising INTRO_NUM to 5 keeps the last-page index check in onPageSelected consistent
			// with the five images, though that check never reveals the start button in this
			// variant.
			INTRO_NUM = 5;
			imgs = new ArrayList<Integer>(INTRO_NUM);
			imgs.add(R.drawable.intro1);
			imgs.add(R.drawable.intro2);
			imgs.add(R.drawable.intro3);
			imgs.add(R.drawable.intro4);
			imgs.add(R.drawable.intro5);
			findViewById(R.id.director_5).setVisibility(View.VISIBLE);
			findViewById(R.id.account_layout).setVisibility(View.VISIBLE);
			directorLayout.setBackgroundColor(getResources().getColor(R.color.white_full));
			directorLayout.setPadding(0, 3, 0, 3);
		}else {
			imgs = new ArrayList<Integer>(INTRO_NUM);
			imgs.add(R.drawable.intro1);
			imgs.add(R.drawable.intro2);
			imgs.add(R.drawable.intro3);
			imgs.add(R.drawable.intro4);
			findViewById(R.id.director_5).setVisibility(View.GONE);
			findViewById(R.id.account_layout).setVisibility(View.GONE);
			directorLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			directorLayout.setPadding(0, 0, 0, 0);
		}
		
		/** 登录注册监听,结束 */
		AppLib.getInstance().userMgr.register(GlobalMsgID.USER_REGISTER_SUCCESS, this);
		AppLib.getInstance().userMgr.register(GlobalMsgID.USER_LOGON_SUCCESS, this);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉 标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window feature and flags are applied before super.onCreate and setContentView, because
		// requestWindowFeature must be called before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 获得目的Activity
			startFrom = bundle.getInt(FORM_SPLASH, -1);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity_layout);
		// Looked up before initData, which sets its background and padding for the chosen variant.
		directorLayout = (ViewGroup) findViewById(R.id.director);
		VApplication.getApplication().curActivity = this;
		initData();
		viewPager = (ViewPager) findViewById(R.id.welcome_pager);
		viewPager.setAdapter(new pagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Lights the indicator whose index equals the page and dims the rest, casting
				// every child of directorLayout to ImageView.
				int childCount = directorLayout.getChildCount();
				for(int i = 0;i<childCount;i++){
					ImageView child = (ImageView) directorLayout.getChildAt(i);
					if (i == position) {
						child.setBackgroundResource(R.drawable.intro_india_on);
					}else{
						child.setBackgroundResource(R.drawable.intro_india_off);
					}
				}
				// In the four-page variant, reaching page 3 swaps the indicator row for the start
				// button; any other page or variant shows the indicators instead.
				if (position == INTRO_NUM - 1 && !GlobalConfig.isRoadEyesVersion()) {
					startBtn.setVisibility(View.VISIBLE);
					directorLayout.setVisibility(View.GONE);
				} else {
					startBtn.setVisibility(View.GONE);
					directorLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});


		// Hidden at first; onPageSelected is the only place that shows it.
		startBtn = findViewById(R.id.start_button);
		startBtn.setVisibility(View.GONE);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				isUserOpt = true;
				if (startFrom == FORM_SPLASH_VALUE) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					// 从启动页面
					// 去往主页
					Intent intent = new Intent(IntroActivity.this, MainActivity.class);
					// Passes the incoming is_need_query_ad flag on to MainActivity, defaulting to
					// false.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("is_need_query_ad", getIntent().getBooleanExtra("is_need_query_ad", false));
					startActivity(intent);
					finish();
				} else {
					// 他ui进去来的，就直接关闭当前页面即可
					finish();
				}
			}
		};
		startBtn.setOnClickListener(listener);
		
		// 登陆
		findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isUserOpt = true;
				Intent intent = new Intent(IntroActivity.this, LogonActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(ISJUMPINTRO, true);
				startActivity(intent);
			}
		});
		
		// 注册
		findViewById(R.id.sign_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isUserOpt = true;
				Intent intent = new Intent(IntroActivity.this, AccountRegistActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(ISJUMPINTRO, true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the register and logon observers added in initData before the fragment bitmaps are
		// recycled.
		AppLib.getInstance().userMgr.unRegister(this);
		for (WelcomeFragment engine : pages) {
			if (engine != null) {
				engine.recycleBitmap();
			}
		}
		System.gc();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-arms the auto-start in onStop after the user comes back from the login or register
		// page.
		isUserOpt = false;
	}

	/**
	 * Leaving without tapping a button, e.g. by pressing Home, runs the start button's click path:
	 * MainActivity when launched from the splash page, otherwise a plain finish.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 如果用户退出引导页面 进入向导下一个页面
		if(!isUserOpt)
			startBtn.performClick();
	}
	
	@Override
	public boolean msgArrival(int what, Object obj) {
		// Either success message closes the guide; the method returns false in every case.
		switch (what) {
		case GlobalMsgID.USER_REGISTER_SUCCESS:{
			finish();
		}
			break;
		case GlobalMsgID.USER_LOGON_SUCCESS:{
			finish();
		}
			break;
		
		default:
			break;
		}
		return false;
	}

}
