/*
 * Displays one image in a zoomable PhotoView, using the path given as the first element of the
 * "extra" string-array argument. onCreateView inflates the view and calls initData, which stores
 * the path and starts loading. A local file is loaded by Glide at original size; any other path is
 * resolved through the hosting ImageAndVideoActivity's getBitmap inside a VTask. Whenever the page
 * becomes visible in that activity, it pushes a title built from the video creation time (unless
 * the activity is in edit mode) and reports whether the file is absent locally.
 */
package com.bririrex.app.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.widget.photoview.PhotoView;

public class PhotoViewFragment extends Fragment {

	public static final String TAG = "PhotoViewFragment";
	private PhotoView photoView;
	private String srcPath;


	/**
	 * Strips the extension from the path's file name, asks SportUtils for the creation time
	 * encoded in that name and formats it as "yyyy.MM.dd HH:mm:ss". It returns an empty string
	 * when the path or the derived name is empty.
	 */
	private String getTitleTime() {
		if(StringUtils.isEmpty(srcPath)){
			return "";
		}
		String videoName = SportUtils.getVideoNameNoExByPath(srcPath);
		if (!StringUtils.isEmpty(videoName)) {
			return TimeUtils.format(SportUtils.getVideoCreateTimeByName(videoName), "yyyy.MM.dd HH:mm:ss", true);
		}
		return "";
	}

	private void initData() {
		Bundle data = getArguments();
		String[] urls = data.getStringArray("extra");
		// Only the first array element is used; the array needs at least one entry.
		srcPath = urls[0];
		loadImage();
	}

	private boolean isFileExist() {
		return FileUtils.isFileExist(srcPath);
	}

	public void loadImage(){
		if(FileUtils.isFileExist(srcPath)){
			Glide.with(getActivity()).load(srcPath).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(photoView);
		}else{
			loadImage(photoView,srcPath);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not taken from the container.
		View root = inflater.inflate(R.layout.fragment_photo_view, null);
		photoView = root.findViewById(R.id.photoview_download_image);
		initData();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both onResume and setUserVisibleHint run this update: the hint can become true before
		// the activity is attached, and a null activity fails the instanceof check. onResume then
		// covers the first display, while setUserVisibleHint covers later page switches.
		if(getUserVisibleHint() && getActivity() instanceof ImageAndVideoActivity){
			if(!((ImageAndVideoActivity) getActivity()).isEdit())
				((ImageAndVideoActivity) getActivity()).updateTitle(getTitleTime());
			((ImageAndVideoActivity) getActivity()).updateDownloadedViews(!isFileExist());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser&& getActivity() instanceof ImageAndVideoActivity){
			if(!((ImageAndVideoActivity) getActivity()).isEdit())
				((ImageAndVideoActivity) getActivity()).updateTitle(getTitleTime());
			((ImageAndVideoActivity) getActivity()).updateDownloadedViews(!isFileExist());
		}
	}

	/**
	 * doBackground asks the activity for the bitmap. On OutOfMemoryError it requests garbage
	 * collection and returns null. doPost only replaces the image when a bitmap was obtained, so a
	 * failed load leaves the current image untouched.
	 */
	private void loadImage(final ImageView imageview, final String path) {
		new VTask<Object, Bitmap>() {
			@Override
			protected Bitmap doBackground(Object params) {
				Bitmap bitmap = null;
				try {
					bitmap = ((ImageAndVideoActivity)getActivity()).getBitmap(path, imageview);
				}catch (OutOfMemoryError error){
					System.gc();
				}
				return bitmap;
			}

			@Override
			protected void doPost(Bitmap result) {
				if(result != null){
					imageview.setImageBitmap(result);
				}
			}
		};
	}
}
