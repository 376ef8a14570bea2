/*
 * Lets an activity take an image from the gallery or the camera, send it through an external crop
 * activity, and store the cropped result as the user's profile image. setImage sets the output
 * size, the aspect and the crop temp file, and then getImageFromGallery or getImageFromCamera
 * starts the picker. onActivityResult routes each result by request code: picked or captured
 * images go to cropImageFromSamsungGallery, which falls back to cropImage on any exception.
 * cropImage itself falls back to doFinalProcess when no crop activity exists. The crop result is
 * decoded through ImageLoader, written to icon_profile.jpg in the BitmapFileCache and recorded in
 * SettingData. The configuration fields survive recreation through the instance-state bundle, and
 * camera_temp.jpg is shared by capture, orientation correction and doFinalProcess.
 */
package com.sec.game.gamecastglobal.activity.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.sec.game.gamecast.common.exception.RotateImageFailException;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.BitmapFileCache;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.ImageLoader;
import com.sec.game.gamecastglobal.CommonActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

public class ImageSelectorActivity extends CommonActivity {

	public interface OnCompleteListener {

		/**
		 * isSuccess is passed only as true, after the profile file has been written; imgPath is
		 * that file's absolute path.
		 */
		public void onComplete(boolean isSuccess, String imgPath);
	}

	protected ImageLoader imgLoader;
	private BitmapFileCache mBitmapCache;

	private ImageView imageview;
	private OnCompleteListener listener;

	/**
	 * Holds the code of the last launch and is saved in instance state; onActivityResult routes on
	 * its requestCode parameter, not on this field.
	 */
	private int request_code = 1;

	private static final int REQ_SELECT_FROM_GALLERY = 1;
	private static final int REQ_TAKE_A_PICTURE = 2;
	private static final int REQ_CROP_FROM_RESULT = 8;

	private int resDefaultImgId;
	private boolean isExistDefaultImage;
	private boolean isExistSettingImage;
	private int cropFileType;
	private int width;
	private int height;
	private int aspectX;
	private int aspectY;

	/**
	 * These types pick the temp file name in getFileName.
	 */
	private final int FILE_TYPE_CAMERA = 10;
	private final int FILE_TYPE_CROP = 11;
	private final int FILE_TYPE_CROP_BG = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imgLoader = ImageLoader.getImageLoader(this);
		mBitmapCache = BitmapFileCache.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each key is read back under the same string in onRestoreInstanceState, so renaming a key
		// on only one side loses that value.
		outState.putInt("request_code", request_code);
		outState.putInt("resDefulatImgId", resDefaultImgId);
		outState.putBoolean("isExistDefaultImage", isExistDefaultImage);
		outState.putBoolean("isExistSettingImage", isExistSettingImage);
		outState.putInt("cropFileType", cropFileType);
		outState.putInt("width", width);
		outState.putInt("height", height);
		outState.putInt("aspectX", aspectX);
		outState.putInt("aspectY", aspectY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		request_code = savedInstanceState.getInt("request_code");
		resDefaultImgId = savedInstanceState.getInt("resDefulatImgId");
		isExistDefaultImage = savedInstanceState.getBoolean("isExistDefaultImage");
		isExistSettingImage = savedInstanceState.getBoolean("isExistSettingImage");
		cropFileType = savedInstanceState.getInt("cropFileType");
		width = savedInstanceState.getInt("width");
		height = savedInstanceState.getInt("height");
		aspectX = savedInstanceState.getInt("aspectX");
		aspectY = savedInstanceState.getInt("aspectY");
	}

	/**
	 * _w and _h become the crop output size in pixels, and _x and _y the crop box aspect, all
	 * passed to the crop intent later.
	 */
	public void setImage(ImageView imgView, int _w, int _h, int _x, int _y, int _resId, boolean _isSetImage, OnCompleteListener _listener) {
		this.imageview = imgView;
		this.listener = _listener;

		// A positive id selects the crop_temp file. Zero or less selects crop_bg_temp, and leaves
		// any earlier resDefaultImgId in place.
		if(_resId > 0) {
			this.resDefaultImgId = _resId;
			this.isExistDefaultImage = true;

			this.cropFileType = FILE_TYPE_CROP;
		} else {
			this.isExistDefaultImage = false;

			this.cropFileType = FILE_TYPE_CROP_BG;
		}

		this.isExistSettingImage = _isSetImage;
		this.width = _w;
		this.height = _h;
		this.aspectX = _x;
		this.aspectY = _y;
	}

	public void setImageView(ImageView imgView) {
		this.imageview = imgView;
	}

	public void setOnCompleteListener(OnCompleteListener _listener) {
		this.listener = _listener;
	}

	/**
	 * The result comes back to onActivityResult with REQ_SELECT_FROM_GALLERY and an Intent whose
	 * data is the picked image's Uri.
	 */
	public void getImageFromGallery() {
		request_code = REQ_SELECT_FROM_GALLERY;
		Intent intent = new Intent(Intent.ACTION_PICK);// 앨범 이용을 위한 Action을 통한 Intent 설정
		intent.setType("vnd.android.cursor.dir/image");// Gallery 형식이며 이미지 형식은
		// 모두 가능하게 설정
		startActivityForResult(intent, request_code);// REQ_SELECT_FROM_GALLERY 코드와 함께 Intent 전송
	}

	public void getImageFromCamera() {
		request_code = REQ_TAKE_A_PICTURE;
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes to camera_temp.jpg. Any earlier copy is deleted first, so after
		// capture the file exists only if the camera wrote it.
		intent.putExtra("output", Uri.fromFile(getTempImageFile(true, FILE_TYPE_CAMERA)));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, request_code);
	}



	private String getFileName(int filetype) {

		String file_name = "";

		// The default covers FILE_TYPE_CROP and any other value, including 0 when setImage was
		// never called.
		switch(filetype) {
		case FILE_TYPE_CAMERA:
			file_name = "camera_temp.jpg";
			break;
		case FILE_TYPE_CROP_BG:
			file_name = "crop_bg_temp.jpg";
			break;
		default:
			file_name = "crop_temp.jpg";
			break;
		}
		return file_name;

	}

	private File getTempImageFile(boolean isNewFile, int fileType) {
		// The file sits in the external cache directory returned by CommonUtil.
		File dir = CommonUtil.getExternalCacheDir(this.getBaseContext());
		File tempFile = new File(dir.getAbsolutePath(), getFileName(fileType));
		// Deleting first makes the writer start from an empty file; the result of delete is not
		// checked.
		if (isNewFile) {
			if ((tempFile != null) && (tempFile.exists())) {
				try {
					tempFile.delete();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return tempFile;
	}


	/**
	 * Targets only the package set on the intent; the exception thrown when nothing matches makes
	 * onActivityResult fall back to cropImage.
	 */
	private void cropImageFromSamsungGallery(Uri imgUri, int width, int height, int aspectX, int aspectY) throws Exception {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setPackage("com.sec.android.gallery3d");
		intent.setDataAndType(imgUri, "image/*");
		List<ResolveInfo> cropToolLists = getPackageManager().queryIntentActivities(intent, 0);
		int size = cropToolLists.size();

		if (size == 0) {
			throw new Exception("cropToolLists is empty!");
		}

		// Sizes go in as long extras here, while cropImage puts them in as int.
		intent.putExtra("outputX", (long) width); // Output size

		intent.putExtra("outputY", (long) height); // Output size
		intent.putExtra("aspectX", aspectX); // Code for ratio of crop box to width
		intent.putExtra("aspectY", aspectY); // Code for ratio of crop box

		intent.putExtra("scale", true);

		// The crop writes to the temp file of cropFileType, which onActivityResult reads back
		// under REQ_CROP_FROM_RESULT.
		Uri uri = Uri.fromFile(getTempImageFile(true, cropFileType));
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		request_code = REQ_CROP_FROM_RESULT;
		startActivityForResult(intent, request_code);
	}

	/**
	 * Call crop application for the selected image, or process the image
	 * directly when no crop application is available
	 */
	private void cropImage(Uri imgUri, int width, int height, int aspectX, int aspectY) {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imgUri, "image/*");
		List<ResolveInfo> cropToolLists = getPackageManager().queryIntentActivities(intent, 0);
		int size = cropToolLists.size();

		if (size == 0) {

			// Without a crop activity, the image is scaled and shown directly, and the profile
			// settings are left as they are.
			doFinalProcess(imgUri);
		} else {

			intent.putExtra("outputX", width); // Output size

			intent.putExtra("outputY", height); // Output size
			intent.putExtra("aspectX", aspectX); // Code for ratio of crop
			// box to width
			intent.putExtra("aspectY", aspectY); // Code for ratio of crop
			// box
			// to height

			intent.putExtra("scale", true);

			Uri uri = Uri.fromFile(getTempImageFile(true, cropFileType));
			intent.putExtra("output", uri);

			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			request_code = REQ_CROP_FROM_RESULT;
			startActivityForResult(intent, request_code);
		}
	}

	private void doFinalProcess(Uri imgUri) {
		// File(URI) accepts only file: URIs, so an image picked from the gallery (a content: URI)
		// is first copied into the camera temp file.
		URI uri = URI.create(imgUri.toString());
		File file;
		if ("file".equals(uri.getScheme())) {
			file = new File(uri);
		} else {
			file = getTempImageFile(true, FILE_TYPE_CAMERA);
			try {
				InputStream in = getContentResolver().openInputStream(imgUri);
				FileOutputStream out = new FileOutputStream(file, false);
				CommonUtil.CopyStream(in, out);
				in.close();
				out.close();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}

		// Decoding happens before saveBitmapToFile deletes camera_temp.jpg, so the order also
		// holds when the source is that same file. The bitmap is subsampled, scaled so its longer
		// side is at most 600, and written back as PNG data.
		Bitmap bitmap = loadImageWithSampleSize(file);
		bitmap = resizeImageWithinBoundary(bitmap);

		saveBitmapToFile(bitmap);

		// The image shown is decoded again from the file just written, not taken from the scaled
		// bitmap.
		Bitmap bm = BitmapFactory.decodeFile(getTempImageFile(false, FILE_TYPE_CAMERA).getAbsolutePath());

		imageview.setImageBitmap(bm);

	}

	/**
	 * Longest side in pixels that loadImageWithSampleSize and resizeImageWithinBoundary aim for.
	 */
	private int mImageSizeBoundary = 600;

	/**
	 * Decode the image file, subsampled so its longer side is near mImageSizeBoundary
	 */
	private Bitmap loadImageWithSampleSize(File file) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// kept.
		BitmapFactory.decodeFile(file.getAbsolutePath(), option);

		int inSampleSize = 1;
		final int width = option.outWidth;
		final int height = option.outHeight;
		int longerSide = Math.max(width, height);

		if (longerSide > mImageSizeBoundary) {
			// For example, a 2000x1500 image gives 2000/600 = 3, which BitmapFactory rounds down
			// to the power of two 2, so it decodes as 1000x750.
			inSampleSize = longerSide / mImageSizeBoundary;
		}

		option.inJustDecodeBounds = false;
		option.inSampleSize = inSampleSize;
		option.inPurgeable = true;
		option.inDither = false;

		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
		return bitmap;
	}

	private Bitmap resizeImageWithinBoundary(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A square image takes the height branch. Continuing the example, 1000x750 is scaled by
		// width to 600x450.
		if (width > height) {
			if (width > mImageSizeBoundary) {
				bitmap = resizeBitmapWithWidth(bitmap, mImageSizeBoundary);
			}

		} else {
			if (height > mImageSizeBoundary) {
				bitmap = resizeBitmapWithHeight(bitmap, mImageSizeBoundary);
			}
		}

		return bitmap;
	}

	private Bitmap resizeBitmapWithHeight(Bitmap bitmap, int desiredHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = ((1.0f * desiredHeight) / height);
		// Both sides are scaled by the same factor to keep the aspect. For example, 450x900 gives
		// scale 600/900 and yields 300x600; the int casts truncate.
		int resizedWidth = (int) (width * scale);
		int resizedHeight = (int) (height * scale);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth,
				resizedHeight, true);
		return resizedBitmap;
	}

	private Bitmap resizeBitmapWithWidth(Bitmap bitmap, int desiredWidth) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = ((1.0f * desiredWidth) / width);
		int resizedWidth = (int) (width * scale);
		int resizedHeight = (int) (height * scale);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth,
				resizedHeight, true);
		return resizedBitmap;
	}

	private void saveBitmapToFile(Bitmap bitmap) {
		File file = getTempImageFile(true, FILE_TYPE_CAMERA);

		try {
			FileOutputStream out = new FileOutputStream(file, false);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (FileNotFoundException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}





	/**
	 * 
	 * @param exifOrientation
	 * @return if exif orientation is tilted, return rotate degree
	 */
	private int exifOrientationToDegrees(int exifOrientation) {

		// Flip and transpose orientations, like any other value, map to 0.
		int rotateDegree = 0;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotateDegree = 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotateDegree = 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotateDegree = 270;
		}
		return rotateDegree;
	}

	/**
	 * when camera takes a picture, the jpeg rotation should be detected and
	 * correct it with right orientation.
	 */
	private void correctCameraOrientation(File imgFile) {
		// The subsampled bitmap is rotated and then written over the same file, so the crop step
		// receives an upright image of at most about 600 px.
		Bitmap bitmap = loadImageWithSampleSize(imgFile);

		try {
			ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int rotate = exifOrientationToDegrees(exifOrientation);
			bitmap = rotateImage(bitmap, rotate);
			saveBitmapToFile(bitmap);
		} catch (IOException exception) {
			exception.printStackTrace();
		} catch (RotateImageFailException exception) {
			exception.printStackTrace();
		} finally {
			// The bitmap is recycled in all cases, after it has been written or after a failure.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	private Bitmap rotateImage(Bitmap bitmap, int degree)
			throws RotateImageFailException {

		// With degree 0 the input bitmap is returned unchanged.
		if (((degree != 0)) && (bitmap != null)) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap may return its input, and recycling that would destroy the result,
				// so the old bitmap is recycled only when a new one was made.
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			} catch (OutOfMemoryError ex) {
				// keep the unrotated bitmap
			}
		}

		// The null case here covers both a null input and a bitmap that failed to decode, and it
		// becomes an exception that correctCameraOrientation catches.
		if (bitmap == null) {
			throw new RotateImageFailException("bitmap is null");
		}
		return bitmap;
	}

	// Callback for image selector
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri imageUri;
		// Routing uses only requestCode; resultCode is only passed on to super.
		switch (requestCode) {
		case REQ_SELECT_FROM_GALLERY:
			if (data != null) {
				imageUri = data.getData();
				try {
					// Any failure, including no matching activity, falls back to the generic crop
					// in the catch block.
					cropImageFromSamsungGallery(imageUri, width, height, aspectX, aspectY);
				} catch (Exception e) {
					e.printStackTrace();
					cropImage(imageUri, width, height, aspectX, aspectY);
				}

			}


			break;
		case REQ_TAKE_A_PICTURE:
			correctCameraOrientation(getTempImageFile(false, FILE_TYPE_CAMERA));


			// Cropping goes ahead only if camera_temp.jpg exists, which holds only when the camera
			// wrote it after getImageFromCamera deleted the old copy.
			File imgFile = getTempImageFile(false, FILE_TYPE_CAMERA);
			if ((imgFile != null) && (imgFile.exists())) {

				imageUri = Uri.fromFile(imgFile);
				try {
					cropImageFromSamsungGallery(imageUri, width, height, aspectX, aspectY);
				} catch (Exception e) {
					e.printStackTrace();
					cropImage(imageUri, width, height, aspectX, aspectY);
				}
			}
			break;
		case REQ_CROP_FROM_RESULT:
			// cropFileType is restored from the bundle, so this path matches the file the crop
			// activity was told to write.
			String path = getTempImageFile(false, cropFileType).getAbsolutePath();

			Drawable drawableDefault = null;
			Bitmap setPicDefault = null;
			// The boolean argument is the isCircle flag, as in getBitmapDrawable; a positive
			// resource id from setImage selects the circular form.
			if(isExistDefaultImage) {
				drawableDefault = imgLoader.createBitmapDrawable(path, 23, true);
				setPicDefault = imgLoader.createBitmap(path, 23, true);
			} else {
				drawableDefault = imgLoader.createBitmapDrawable(path, 33, false);
				setPicDefault = imgLoader.createBitmap(path, 33, false);
			}

			SLog.d("ProfileImage", "path = " + path + " drawable = " + drawableDefault + " bitmap = " + setPicDefault);
			// If either decode fails, nothing is saved and the listener is not called.
			if(drawableDefault != null && setPicDefault != null) {

				File file = mBitmapCache.getFile("icon_profile.jpg");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					// The JPEG overwrites icon_profile.jpg, and its path is then stored as the
					// profile image with the enable flag set.
					setPicDefault.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					SettingData.setUserProfileImage(this, file.getAbsolutePath());
					SettingData.setUserProfileImageEnable(this, true);

					isExistSettingImage = true;
					// Both are unset after recreation (see onSaveInstanceState), and the settings
					// screen passes no listener.
					if (imageview != null) {
						imageview.setImageDrawable(drawableDefault);
					}
					if (listener != null) {
						listener.onComplete(true, file.getAbsolutePath());
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if(fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}


			}

			break;
		default:
			SLog.e("request_code = " + requestCode);
			SLog.e("data = " + data);

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Delegates to imgLoader, which onCreate sets, so this works only after onCreate has run.
	 */
	public Drawable getBitmapDrawable(String path, int properties, boolean isCircle) {
		return imgLoader.createBitmapDrawable(path, properties, isCircle);
	}

	public void setImageDrawable(ImageView mView, int properties) {
		// Passes a null path to displayImage with fixed arguments; the result depends on
		// ImageLoader.
		imgLoader.displayImage(null, mView, properties, true, true, 23);
	}
}
