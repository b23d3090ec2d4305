/*
 * Starts the camera or a gallery chooser, registers itself with the BaseForm as a result handler,
 * and copies the chosen picture into its file when the result comes back. Without cropping, it
 * resizes the picture, shows it in the ImageView and notifies the listener. With cropping, it
 * starts CropImage on the file and switches its request code to CROP_IMAGE, so the cropped result
 * returns through the same handler. clean deletes the file and unregisters all three codes.
 */
package net.brisavel.app.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.brisavel.app.forms.BaseForm;
import net.brisavel.app.utils.BuiltInLogger2;
import net.brisavel.app.utils.FileUtils;
import net.brisavel.app.utils.ImageUtils;

/**
 * Utility for picking an image from the gallery or the camera, optionally
 * cropping it. Results are delivered through the {@link BaseForm} result
 * handlers.
 */
public class ImagePicker implements IActivityResulthandler {

	/**
	 * getRequestCode reports whichever of these was set by the last launch.
	 */
	private static final int CROP_IMAGE = 2001, PICK_IMAGE = 2002, PICK_IMAGE_GALLERY = 2003;

	public interface OnImagePickedListener {
		void onImageSelected(ImagePicker imagePicker, File imageFile);
	}

	private BaseForm mContext;
	private ImageView imageView;
	private File file = null;
	@SuppressWarnings("unused")
	private final int layoutId;
	private boolean hasImage, cropping = false, scaling = false;
	/**
	 * pickImage, pickFromGallery and the crop step each set this before registering and launching,
	 * so getRequestCode matches the launch in progress.
	 */
	private int requestId = PICK_IMAGE;
	private OnImagePickedListener pickListener = null;

	public ImagePicker(BaseForm context, ImageView imageView, int layoutId, File file) {
		mContext = context;
		this.imageView = imageView;
		this.layoutId = layoutId;
		this.file = file;
	}

	public ImagePicker(BaseForm context, ImageView imageView, int layoutId, boolean oneImage) {

		mContext = context;
		this.imageView = imageView;
		this.layoutId = layoutId;
		// With oneImage, the name comes from layoutId (for example 42 gives "42.jpg"), so the same
		// file is reused. Otherwise a timestamp makes each picker's name new.
		String file_name = (oneImage) ? (layoutId + ".jpg") : ("card_" + System.currentTimeMillis() + ".jpg");

		// This temp-folder path is kept only if creating the private file below fails. On success,
		// file is replaced by the empty file in the app's files directory.
		file = new File(context.getTempFolder(), file_name);
		if (file.exists())
			file.delete();

		try {
			FileOutputStream fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
			fos.close();
			file = context.getFileStreamPath(file_name);
			BuiltInLogger2.addLog(mContext, "FILE CREATED SUCCESSFULLY IMAGE PICKER::" + file);
		} catch (IOException e) {
			BuiltInLogger2.addLog(mContext, "ERROR SHOW IN IMAGE PICKER::" + e);
		}
	}

	/**
	 * by default not scaling
	 */
	public boolean isScaling() {
		return scaling;
	}

	public void setScaling(boolean scaling) {
		this.scaling = scaling;
	}

	/**
	 * by default notCropping
	 */
	public boolean isCropping() {
		return cropping;
	}

	public void setCropping(boolean cropping) {
		this.cropping = cropping;
	}

	public File getFile() {
		return file;
	}

	public OnImagePickedListener getPickListener() {
		return pickListener;
	}

	public void setPickListener(OnImagePickedListener pickListener) {
		this.pickListener = pickListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CROP_IMAGE: {
			// The crop result carries the output path in its extras, and file then points at that
			// cropped image for the view, the listener and clean.
			final Bundle extras = data.getExtras();
			final String croppedPath = extras.getString(CropImage.IMAGE_PATH);
			BuiltInLogger2.addLog(mContext, "CROP IMAGE PATH::" + croppedPath);
			file = new File(croppedPath);
			BuiltInLogger2.addLog(mContext, "CROP IMAGE FILE::" + file);
			if (imageView != null) {
				mContext.loadImageFromFile(imageView, file);
			}
			if (pickListener != null) {
				pickListener.onImageSelected(ImagePicker.this, file);
			}
			this.hasImage = true;
			return;
		}
		// The gallery's content Uri is copied into file. If that fails, the method returns before
		// the view or listener sees anything; if it succeeds, the break leads to the shared
		// resize-or-crop step.
		case PICK_IMAGE_GALLERY: {
			Uri currImageURI = data.getData();
			try {
				InputStream in = mContext.getContentResolver().openInputStream(currImageURI);
				FileUtils.write(file, in);
				BuiltInLogger2.addLog(mContext, "PICK IMAGE GALLERY SUCCESSFULLY::" + in);
			} catch (Exception e) {
				BuiltInLogger2.addLog(mContext, "ERROR PICK IMAGE GALLERY EXCEPTION::" + e);
				return;
			}
			break;
		}
		case PICK_IMAGE:
			// With cropping on, the camera's picture is read here, so that the crop screen gets it.
			if (isCropping()) {
				try {
					FileUtils.save(file, mContext.getContentResolver().openInputStream(data.getData()));
				} catch (Exception e) {
					BuiltInLogger2.addLog(mContext, "ERROR SHOW PICK IMAGE FROM CAMERA::" + e);
					// With no picture read, nothing is cropped and the listener is not called.
					return;
				}
			}
			break;
		default:
			return;
		}// end of switch
		// Resize errors are only logged, so the view and listener still get the unresized file. A
		// camera result that cannot be read reaches neither.
		if (!isCropping()) {
			// Tracks whether file already holds the new picture. Gallery results were copied
			// above, so this starts true. A camera result starts false, so an error while opening
			// its stream returns, while an error after saving continues with the saved file.
			boolean read = requestCode != PICK_IMAGE;
			try {
				// FIRST WRITE NEW IMAGE THAN HARDEN IT
				if (requestCode == PICK_IMAGE) {
					Uri uri = data.getData();
					InputStream in = mContext.getContentResolver().openInputStream(uri);
					// An old file is recreated empty before the camera picture is saved into it.
					if (file.exists()) {
						file.delete();
						file.createNewFile();
					}
					FileUtils.save(file, in);
				}
				read = true;

				// file is replaced by whatever File ImageUtils.resizeImage returns, so the view
				// and listener get that result.
				file = ImageUtils.resizeImage(102400L, file);
				BuiltInLogger2.addLog(mContext, "FILE CREATED RESIZE SUCCESSFULLY::" + file);
			} catch (Exception e) {
				BuiltInLogger2.addLog(mContext, "ERROR SHOW PICK IMAGE FROM CAMERA::" + e);
				if (!read) {
					return;
				}
			}

			if (imageView != null) {
				mContext.loadImageFromFile(imageView, file);
			}

			if (pickListener != null) {
				pickListener.onImageSelected(ImagePicker.this, file);
			}
			this.hasImage = true;
		} else {
			// CropImage returns its output path under the same IMAGE_PATH key, read in the
			// CROP_IMAGE case.
			final Intent intent = new Intent(mContext, CropImage.class);
			// CropImage reads its input from this path, which holds the picture saved in the
			// PICK_IMAGE or PICK_IMAGE_GALLERY case.
			final String imagePath = file.getAbsolutePath();

			intent.putExtra(CropImage.IMAGE_PATH, imagePath);
			intent.putExtra(CropImage.SCALE, true);
			intent.putExtra(CropImage.ASPECT_X, 0);
			intent.putExtra(CropImage.ASPECT_Y, 0);

			// The fixed output size of 1600 by 1200 is requested only when scaling is on.
			// Otherwise CropImage gets no output size.
			if (isScaling()) {
				intent.putExtra(CropImage.OUTPUT_X, 1600);
				intent.putExtra(CropImage.OUTPUT_Y, 1200);
			}

			// Set before registering and launching, so the crop result reaches the CROP_IMAGE case
			// of this same handler.
			this.requestId = CROP_IMAGE;
			mContext.addResultHandler(this);
			mContext.pushWithDataWithCode(intent, getRequestCode());
		}
	}

	public void pickImage() {
		this.requestId = PICK_IMAGE;
		// No output extra is added, so the picture is taken from the returned intent's data Uri in
		// the PICK_IMAGE case.
		Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mContext.addResultHandler(this);
		mContext.pushWithDataWithCode(takePictureFromCameraIntent, getRequestCode());
	}

	public void pickFromGallery() {
		this.requestId = PICK_IMAGE_GALLERY;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		mContext.addResultHandler(this);
		// The chooser wraps a GET_CONTENT request for any image type.
		mContext.pushWithDataWithCode(Intent.createChooser(intent, "SelectPicture"), getRequestCode());
	}

	public boolean isImagePicked() {
		return hasImage;
	}

	@Override
	public int getRequestCode() {
		return requestId;
	}

	/**
	 * All three codes are removed whichever launch was used, and the current file is deleted. If
	 * cropping ran, that is the cropped output.
	 */
	public void clean() {
		if (file != null) {
			file.delete();
		}
		mContext.removeResultHandler(CROP_IMAGE);
		mContext.removeResultHandler(PICK_IMAGE);
		mContext.removeResultHandler(PICK_IMAGE_GALLERY);
	}

}
