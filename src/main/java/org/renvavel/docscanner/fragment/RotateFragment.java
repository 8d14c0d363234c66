/*
 * Lets the user turn a scanned image in quarter turns and write the result back over the same file
 * path. The view shows the image loaded from selectedImagePath, and each bottom-navigation tap
 * starts a background task. Each task saves the current image, reads that file's orientation tag
 * to choose the next angle, and rotates the bitmap. onPostExecute then makes the result the new
 * finalImage on screen. Back, Up and Undo all save finalImage to the path and finish the activity;
 * Back and Up also return the path as "scannedResult".
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.R;

public class RotateFragment extends BaseFragment {

	ImageView rotateView;
	/**
	 * original is the image as first loaded and is what Undo restores; finalImage is the image as
	 * currently rotated and is what every exit path saves.
	 */
	Bitmap original, finalImage;
	Uri uri;
	ExifInterface exifInterface;
	/**
	 * Written by the background tasks from the orientation tag, then advanced one quarter turn. It
	 * is kept as a field between taps.
	 */
	int rotation = 0;
	String selectedImagePath;

	public RotateFragment() {

	}

	/**
	 * The path must be set here or restored in onCreate before onCreateView runs, because the view
	 * builds its file Uri from it.
	 */
	public RotateFragment(String path) {
		this.selectedImagePath = path;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A path passed to the constructor takes precedence; the saved one is only used when the
		// fragment is recreated without it.
		if (selectedImagePath == null && savedInstanceState != null)
			selectedImagePath = savedInstanceState.getString("selectedImagePath");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selectedImagePath", selectedImagePath);
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup rootview, Bundle savedInstanceState) {
		View view = inflator.inflate(R.layout.rotate_fragment, rootview, false);
		try {
			// Any failure from here on, including a null path, is printed and the inflated view is
			// still returned, possibly without listeners.
			uri = Uri.fromFile(new File(selectedImagePath));
			getOrignalBitmap();
			rotateView = (ImageView) view.findViewById(R.id.rotateView);
			rotateView.setImageBitmap(original);
			// The root view must hold focus for its key listener to receive the Back key.
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			view.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key release is handled, so one press saves and finishes once rather
					// than on both down and up.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						Utils.saveRotatedImage(finalImage, selectedImagePath);
						
						
						Intent i = new Intent();
						i.putExtra("scannedResult", selectedImagePath);
						getActivity().setResult(Activity.RESULT_OK,i);
						getActivity().finish();
						return true;
					}

					return false;
				}
			});
			
			BottomNavigationView navigation = (BottomNavigationView) view.findViewById(R.id.navigation);
			navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Loads the image twice, once for each field, so rotations replace finalImage while original
	 * keeps the image as first shown. A failed load leaves both fields null.
	 */
	private void getOrignalBitmap() {

		try {
			original = Utils.getBitmap(getBaseActivity(), uri);
			finalImage = Utils.getBitmap(getBaseActivity(), uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left and Right show a loader that onPostExecute hides. When finalImage is null, the image is
	 * reloaded from the file instead.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(MenuItem item) {
			getFragmentManager();
			if (item.getItemId() == R.id.navigation_left) {
				((CommonBaseActivity) RotateFragment.this.getActivity()).onEventCapture("navigation_left RotFrag");
				ScanActivity.showLoader(getActivity().getResources().getString(R.string.processing));

				if (finalImage != null)
					new RotateLeftUpdateTask(finalImage).execute();
				else
					new RotateLeftUpdateTask(getBitmap()).execute();

				return true;
			}
			
			if (item.getItemId() == R.id.navigation_right) {
				((CommonBaseActivity) RotateFragment.this.getActivity()).onEventCapture("navigation_right RotFrag");

				ScanActivity.showLoader(getActivity().getResources().getString(R.string.processing));
				
				if (finalImage != null)
					new RotateRightUpdateTask(finalImage).execute();
				else
					new RotateRightUpdateTask(getBitmap()).execute();

				return true;
			}
			if (item.getItemId() == R.id.navigation_undo) {
				((CommonBaseActivity) RotateFragment.this.getActivity()).onEventCapture("navigation_undo RotFrag");

				// Undo drops all rotations, saves the original over the file and finishes without
				// setting a result.
				finalImage = original;
				rotateView.setImageBitmap(finalImage);
				Utils.saveRotatedImage(finalImage, selectedImagePath);
				getActivity().finish();
				return true;
			}
			return false;
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {

			// original is recycled when the view goes away. Because Undo may have made finalImage
			// the same object, neither should be used after this.
			if (original != null)
				original.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rotates counter-clockwise. For example, a tag of ORIENTATION_ROTATE_180 gives rotation 180,
	 * which becomes 90, and the bitmap is drawn through a 90-degree matrix.
	 */
	class RotateLeftUpdateTask extends AsyncTask<Integer, Integer, Bitmap> {

		Bitmap bitmap;

		public RotateLeftUpdateTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {

			try {

				Matrix matrix = new Matrix();
				try {
					// The current finalImage is written first, so the tag read below describes the
					// file as it stands now.
					Uri uri = Utils.saveRotatedImage(finalImage, selectedImagePath);

					InputStream inputStream = null;
					try {
						inputStream = getActivity().getContentResolver().openInputStream(uri);
						exifInterface = new ExifInterface(inputStream);
					} catch (Exception e) {
						e.printStackTrace();
						// If the saved file cannot be opened, the unrotated input is returned and
						// shown unchanged.
						return bitmap;
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}

					// A missing tag counts as normal, and so does any value other than the four
					// plain rotations, such as a mirrored one.
					int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

					switch (exifOrientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						rotation = 0;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						break;
					default:
						rotation = 0;
					}

				} catch (Exception e) {
					return bitmap;
				}

				// step one quarter turn counter-clockwise from the current orientation
				if (rotation == 0) {
					rotation = 270;
					matrix.postRotate(270);
					// Scaling to the same size gives a working copy, and the matrix then rotates
					// that copy into a new bitmap.
					Bitmap bmOut1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
					Bitmap bmOut = Bitmap.createBitmap(bmOut1, 0, 0, bmOut1.getWidth(), bmOut1.getHeight(), matrix, true);
					// The copy is only recycled when it is not the caller's bitmap, so the image
					// on screen is never freed by mistake.
					if (bmOut1 != null && bmOut1 != bitmap)
						bmOut1.recycle();
					return bmOut;
				} else if (rotation == 90) {
					rotation = 0;
					matrix.postRotate(0);
					// Returning to 0 reloads the file from disk rather than rotating the bitmap in
					// memory.
					return getBitmap();
				} else if (rotation == 180) {
					rotation = 90;
					matrix.postRotate(rotation);

					Bitmap bmOut1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
					Bitmap bmOut = Bitmap.createBitmap(bmOut1, 0, 0, bmOut1.getWidth(), bmOut1.getHeight(), matrix, true);
					if (bmOut1 != null && bmOut1 != bitmap)
						bmOut1.recycle();
					return bmOut;
				} else if (rotation == 270) {
					rotation = 180;
					matrix.postRotate(rotation);

					Bitmap bmOut1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
					Bitmap bmOut = Bitmap.createBitmap(bmOut1, 0, 0, bmOut1.getWidth(), bmOut1.getHeight(), matrix, true);
					if (bmOut1 != null && bmOut1 != bitmap)
						bmOut1.recycle();
					return bmOut;
				} else {
					// onPostExecute ignores a null result, so the current image stays and only the
					// loader is hidden.
					return null;
				}

			} catch (Exception e) {
				return bitmap;
			}

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Runs on the main thread and is the only place either task replaces finalImage and the
		 * shown image.
		 */
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				try {
					finalImage = result;
					rotateView.setImageBitmap(finalImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ScanActivity.hideLoader();

		}

	}

	/**
	 * Clockwise counterpart of the left task. For example, a tag of ORIENTATION_NORMAL gives
	 * rotation 0, which becomes 90, and the bitmap is drawn through a 90-degree matrix.
	 */
	class RotateRightUpdateTask extends AsyncTask<Integer, Integer, Bitmap> {

		Bitmap bitmap;

		public RotateRightUpdateTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {

			try {
					
				Matrix matrix = new Matrix();
				try {
					Uri uri = Utils.saveRotatedImage(finalImage, selectedImagePath);

					InputStream inputStream = null;
					try {
						inputStream = getActivity().getContentResolver().openInputStream(uri);
						// An IOException is swallowed here, so the tag below comes from whatever
						// exifInterface held before. If that is still null, the outer catch
						// returns the unrotated bitmap.
						exifInterface = new ExifInterface(inputStream);
					} catch (IOException e) {
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException localIOException) {
							}
						}
					}

					int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

					switch (exifOrientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						rotation = 0;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						break;
					default:
						rotation = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return bitmap;
				}

				// step one quarter turn clockwise from the current orientation
				if (rotation == 0) {
					rotation = 90;
					matrix.postRotate(rotation);

					Bitmap bmOut1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
					Bitmap bmOut = Bitmap.createBitmap(bmOut1, 0, 0, bmOut1.getWidth(), bmOut1.getHeight(), matrix, true);
					if (bmOut1 != null && bmOut1 != bitmap)
						bmOut1.recycle();
					return bmOut;
				} else if (rotation == 90) {
					rotation = 180;
					matrix.postRotate(rotation);

					Bitmap bmOut1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
					Bitmap bmOut = Bitmap.createBitmap(bmOut1, 0, 0, bmOut1.getWidth(), bmOut1.getHeight(), matrix, true);
					if (bmOut1 != null && bmOut1 != bitmap)
						bmOut1.recycle();
					return bmOut;
				} else if (rotation == 180) {
					rotation = 270;
					matrix.postRotate(rotation);

					Bitmap bmOut1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
					Bitmap bmOut = Bitmap.createBitmap(bmOut1, 0, 0, bmOut1.getWidth(), bmOut1.getHeight(), matrix, true);
					if (bmOut1 != null && bmOut1 != bitmap)
						bmOut1.recycle();
					return bmOut;
				} else if (rotation == 270) {
					rotation = 0;
					matrix.postRotate(0);
					// From 270 a further clockwise quarter turn reaches 0, so the image is
					// reloaded from the file instead of being rotated.
					return getBitmap();
				} else {
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return bitmap;
			}

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				try {
					finalImage = result;
					rotateView.setImageBitmap(finalImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ScanActivity.hideLoader();

		}

	}

	/**
	 * Returns null when loading fails. Both tasks may pass that null on or return it, and
	 * onPostExecute then leaves the display as it was.
	 */
	private Bitmap getBitmap() {
		try {
			return Utils.getBitmap(getActivity(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void setupActionbar() {
		super.setupActionbar();

		// Shows the action bar with the rotate title and an Up arrow, which onOptionsItemSelected
		// handles as save-and-return.
		getBaseActivity().getmActionBar().show();
		getBaseActivity().getmActionBar().setTitle(getActivity().getResources().getString(R.string.rotate_title));
		getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
	}



	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Send and Reset belong to other screens and are hidden here. Each lookup is null-checked
		// because the menu may not contain them.
		if (menu.findItem(R.id.send) != null)
			menu.findItem(R.id.send).setVisible(false);
		if (menu.findItem(R.id.reset) != null)
			menu.findItem(R.id.reset).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up saves and returns the path like the Back key, but first checks the path and shows a
		// toast when it is missing.
		if (item.getItemId() == android.R.id.home) {
			try {
				if (selectedImagePath != null) {
					Utils.saveRotatedImage(finalImage, selectedImagePath);
					Intent i = new Intent();
					i.putExtra("scannedResult", selectedImagePath);
					getActivity().setResult(Activity.RESULT_OK, i);
					getActivity().finish();
				} else {
					showToast(getActivity().getResources().getString(R.string.image_not_found));
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		// Every item, including Up, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onWindowFocusChanged(boolean arg0) {

	}

	@Override
	public void setTAG(String arg0) {

	}

}
