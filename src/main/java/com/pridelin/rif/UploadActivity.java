/*
 * Lets the user pick a gif and post it with a description. A category tap or a typed search
 * fetches JSON results into a paged staggered grid. The gif, either a result URL or a local .gif
 * chosen through the image chooser, is then shown full width above a submit form. Submitting
 * downloads a remote gif to a file first, posts the file as a multipart request and closes the
 * screen on success. Views and flow state live in static fields so that static methods and load
 * callbacks can reach them, so findAllViews in onCreate must run before any of them.
 */
package com.pridelin.rif;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.pridelin.holder.GiphyAdapter;
import com.pridelin.holder.ImageItem;
import com.pridelin.util.AbusingWords;
import com.pridelin.util.G;
import com.pridelin.util.ProgressHUD;

import java.io.File;
import java.util.ArrayList;

public class UploadActivity extends BaseActivity implements
		ImageChooserListener, OnScrollListener, OnItemClickListener,
		OnItemLongClickListener {

	/**
	 * Latest created instance. Static methods use it as the Ion context and as the request group
	 * when cancelling loads.
	 */
	static UploadActivity activity;

	public static LinearLayout llSubmit, llSearch, llUpload, llSep1, llSep2;
	public static TextView tvBack, tv_upload, tvSc;
	public static ImageView ivUpload, ivFullImage, ivFullImageLoader, ivPbg;
	/**
	 * Screen width in pixels, set in onCreate. Every full-image width and height is scaled from
	 * it.
	 */
	static int dWidth = 0;
	public static StaggeredGridView giphyView;
	public static ListView lvCats;
	TextView tvSearch;
	EditText etSearch;
	ImageView btCancel;
	Button btSubmit;
	EditText etDesc;
	ImageView ivCloseBack;

	/**
	 * Labels of the category list. A tapped label becomes the search text sent to the search API.
	 */
	String[] cats = { "Actions", "Adjectives", "Animals", "Anime",
			"Art & Design", "Cartoons & Comics", "Celebrity", "Decades",
			"Emotions", "Food & Drinks", "Gaming", "Holiday", "Interests",
			"Memes", "Movies", "Musics", "Nature", "News & Politics",
			"Reactions", "Science", "Sports", "Transportation", "TV" };

	GiphyAdapter mAdapter;
	ProgressHUD uploadProgress;
	View footerView;
	/**
	 * Result offset for the current query: 0 for a new search, raised by 25 for each load-more
	 * page.
	 */
	int loadMoreLIMIT = 0;

	private static final int SELECT_PHOTO = 100;
	/**
	 * Path or URL of the gif on the submit form. It is set by onImageChosen or showSubmitDialog
	 * and cleared to empty by finishSubmit.
	 */
	public static String imagePath = "", pkgName;
	/**
	 * True when imagePath is a remote URL, which uploadImage must download before posting.
	 */
	public static boolean isImageAUrlOfGiphy = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_AppCompat_Light);
		G.setBGColorActionBar(getActionBar());

		setContentView(R.layout.upload);

		setAnalytics();

		// Must come before any showSubmitDialog call, since the full-image sizes are scaled from
		// this width.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		dWidth = size.x;

		pkgName = getPackageName();

		activity = this;

		// Order matters: the next two calls and the listener below use the view fields that
		// findAllViews fills.
		findAllViews();
		setUpListviews();
		setUpListeners();

		lvCats.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a network, checkNet shows its toast once per outage and the tap is
				// ignored.
				if (checkNet()) {

					selectList(position);

				}

			}

		});

		reAdjustListeners();

		hideKeyboard();
		// With the flag true, toggleView shows the category list and leaves the flag false, so the
		// first toggle in selectList moves to the grid.
		isChooseCat = true;
		toggleView();

	}

	private ImageChooserManager imageChooserManager;

	/**
	 * Which chooser request is pending. It is saved and restored with the instance state so that a
	 * recreated activity can rebuild the manager.
	 */
	private int chooserType;

	/**
	 * Path returned by choose(), kept so that reinitialize can use it after recreation.
	 */
	private String filePath = "";

	/**
	 * Lets the list and grid scroll on their own inside a scrolling parent. On press the parent is
	 * told not to take over the gesture, and on release it may again. Every event is passed to the
	 * view itself, and returning true marks it handled.
	 */
	private void reAdjustListeners() {

		try {
			// reAdjust listeners
			lvCats.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Disallow ScrollView to intercept touch events.
						v.getParent()
								.requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(
								false);
						break;
					}

					// Handle ListView touch events.
					v.onTouchEvent(event);
					return true;
				}
			});

			giphyView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Disallow ScrollView to intercept touch events.
						v.getParent()
								.requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(
								false);
						break;
					}

					// Handle grid view touch events.
					v.onTouchEvent(event);
					return true;
				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * Starts picking a picture from the gallery; the result comes back through onActivityResult
	 * and then onImageChosen or onError. Exceptions from choose() are printed, and nothing is
	 * picked.
	 */
	private void chooseImage() {
		chooserType = ChooserType.REQUEST_PICK_PICTURE;

		imageChooserManager = new ImageChooserManager(this,
				ChooserType.REQUEST_PICK_PICTURE, "rif", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as chooseImage, but for a camera capture request.
	 */
	private void takePicture() {
		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;

		imageChooserManager = new ImageChooserManager(this,
				ChooserType.REQUEST_CAPTURE_PICTURE, "rif", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only successful results of the two chooser requests are handled. If the activity was
	 * recreated while the chooser was open, imageChooserManager is null and is rebuilt from the
	 * saved chooserType and filePath before the result is submitted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK
				&& ((requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) || (requestCode == ChooserType.REQUEST_PICK_PICTURE))) {
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, data);
		}
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// runOnUiThread lets this touch views whichever thread the chooser calls from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {

					String absPath = image.getFilePathOriginal();
					// The suffix test is case-sensitive, so only a lower-case .gif passes;
					// photo.GIF or photo.png gets the red toast.
					if (absPath.endsWith(".gif")) {

						imagePath = absPath;
						// false makes showSubmitDialog take the aspect ratio from the file's own
						// bounds.
						showSubmitDialog(imagePath, false);

					} else {
						redToast("Please select gif image only.");
					}

				}
			}
		});
	}

	@Override
	public void onError(final String reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				redToast(reason);
			}
		});
	}

	/**
	 * Rebuilds the manager with the pending request type and hands it the stored path so that
	 * submit can resolve the result.
	 */
	private void reinitializeImageChooser() {
		imageChooserManager = new ImageChooserManager(this, chooserType, "rif",
				true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	/**
	 * Keeps the chooser state across recreation while the picker or camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void setUpListviews() {

		llSubmit.setVisibility(View.GONE);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1, cats);

		lvCats.setAdapter(adapter);

		int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin);
		giphyView.setPadding(margin, 0, margin, 0);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer holding the loading indicator for more results. fetchAndFillGiphy shows it, and
		// loadMore_fillRes hides it when a page is empty or null.
		footerView = inflater.inflate(R.layout.layout_loading_footer, null);
		giphyView.addFooterView(footerView);

		// The adapter is attached to the grid only once fillRes has results.
		mAdapter = new GiphyAdapter(this, getApplication());

	}

	private void setUpListeners() {

		ivCloseBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				goBackToMainActivity();

			}

		});

		// The upload icon and its label both open the gallery picker.
		ivUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseImage();
			}

		});

		tv_upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseImage();
			}

		});

		giphyView.setOnScrollListener(this);
		giphyView.setOnItemClickListener(this);
		giphyView.setOnItemLongClickListener(this);

		tvSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank or whitespace-only search text is ignored. A typed search starts at offset
				// 0, as a picked category does.
				if (etSearch.getText().toString().trim().length() > 0) {

					hideKeyboard();
					loadMoreLIMIT = 0;
					fetchAndFillGiphy(etSearch.getText().toString().trim(), loadMoreLIMIT);
				}

			}

		});

		// Back from the grid: clearing the search text and setting the flag makes toggleView show
		// the category list.
		tvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				etSearch.setText("");
				isChooseCat = true;
				toggleView();

			}

		});

		// Asks for confirmation before leaving the submit form. Yes returns through
		// cancelSubmitDialog to the previous view, and Cancel does nothing.
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Yes button clicked
							hideKeyboard();
							cancelSubmitDialog();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							// No action
							break;
						}

					}

				};

				AlertDialog.Builder builder = new AlertDialog.Builder(
						UploadActivity.this);
				builder.setMessage("Are you sure you want to remove this gif?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("Cancel", dialogClickListener)
						.show();

			}

		});

		// Uploads the gif currently on the form; uploadImage checks the network and the
		// description first.
		btSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hideKeyboard();
				uploadImage(imagePath);

			}

		});

	}

	/**
	 * Runs a category search. The label goes into the search box so that load-more keeps using it,
	 * and the offset restarts at 0. toggleView runs before the async results arrive and moves to
	 * the grid; fillRes then keeps the grid, or goes back to the list when nothing was found.
	 */
	protected void selectList(int position) {

		try {

			// Cancels requests grouped under the activity and then all default requests, so older
			// loads stop before the new search starts.
			Ion.getDefault(activity).cancelAll(activity);
			Ion.getDefault(activity).cancelAll();

			String itemValue = (String) lvCats.getItemAtPosition(position);

			etSearch.setText(itemValue);

			loadMoreLIMIT = 0;

			fetchAndFillGiphy(itemValue, loadMoreLIMIT);

			toggleView();

		} catch (Exception e) {
		}

	}

	private void findAllViews() {

		lvCats = (ListView) findViewById(R.id.lv_cats);

		llSubmit = (LinearLayout) findViewById(R.id.llSubmit);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		llUpload = (LinearLayout) findViewById(R.id.llUpload);

		tvBack = (TextView) findViewById(R.id.tvBack);

		ivUpload = (ImageView) findViewById(R.id.ivUpload);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		ivCloseBack = (ImageView) findViewById(R.id.ivCloseBack);

		etDesc = (EditText) findViewById(R.id.et_desc);
		ivFullImage = (ImageView) findViewById(R.id.ivFullImage);
		ivFullImageLoader = (ImageView) findViewById(R.id.ivFullImageLoader);
		giphyView = (StaggeredGridView) findViewById(R.id.stgv);
		tvSc = (TextView) findViewById(R.id.tv_sc);

		etSearch = (EditText) findViewById(R.id.et_search);
		tvSearch = (TextView) findViewById(R.id.tv_search);

		btCancel = (ImageView) findViewById(R.id.btCancel);
		btSubmit = (Button) findViewById(R.id.btSubmit);
		ivPbg = (ImageView) findViewById(R.id.iv_pbg);

		llSep1 = (LinearLayout) findViewById(R.id.up_sep_1);
		llSep2 = (LinearLayout) findViewById(R.id.up_sep_2);

	}

	/**
	 * Hides the soft keyboard only when a view has focus, because its window token is needed.
	 */
	private void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Which view the next toggleView draws, not the current one. After the list is shown it is
	 * false, and after the grid it is true.
	 */
	static boolean isChooseCat = true;
	/**
	 * Size of the last picked result. It must be set before showSubmitDialog is called with
	 * isGiphys true; this class only reads it.
	 */
	public static int lastSelHeight = 0, lastSelWidth = 0;

	/**
	 * Screen for onBackPressed: 0 is the category list, 1 the result grid, 2 the submit form.
	 */
	public static int backPressedState = 0;

	/**
	 * Shows the list when isChooseCat is true and the grid when it is false, updates
	 * backPressedState and flips the flag. Example: onCreate sets it true, so the list shows and
	 * the flag ends false; the next call shows the grid and leaves it true.
	 */
	public static void toggleView() {

		Log.d("aa", "asdsadasd");

		if (isChooseCat) {
			// show list
			backPressedState = 0;

			ivUpload.setVisibility(View.VISIBLE);
			tv_upload.setVisibility(View.VISIBLE);
			tvBack.setVisibility(View.GONE);
			tvSc.setVisibility(View.VISIBLE);
			ivPbg.setVisibility(View.GONE);

			lvCats.setVisibility(View.VISIBLE);
			giphyView.setVisibility(View.GONE);

			isChooseCat = false;

		} else {

			backPressedState = 1;

			ivUpload.setVisibility(View.GONE);
			tv_upload.setVisibility(View.GONE);
			tvBack.setVisibility(View.VISIBLE);
			tvSc.setVisibility(View.GONE);
			ivPbg.setVisibility(View.VISIBLE);

			lvCats.setVisibility(View.GONE);
			giphyView.setVisibility(View.VISIBLE);

			isChooseCat = true;
		}

	}

	/**
	 * Shows the submit form with the gif at full screen width, keeping its aspect ratio. With
	 * dWidth 1080 and a 480 x 270 gif, the height is 1080 * 270 / 480 = 607. A remote gif uses
	 * lastSelWidth and lastSelHeight; a local one reads its bounds from imagePath, so imagePath
	 * must already be set.
	 */
	public static void showSubmitDialog(String url, boolean isGiphys) {

		try {

			llSep1.setVisibility(View.GONE);
			llSep2.setVisibility(View.GONE);

			// Back now returns through cancelSubmitDialog.
			backPressedState = 2;
			Ion.getDefault(activity).cancelAll(activity);
			Ion.getDefault(activity).cancelAll();

			ivFullImageLoader.setVisibility(View.VISIBLE);
			ivFullImage.setVisibility(View.VISIBLE);

			int newHeight = 0;
			isImageAUrlOfGiphy = isGiphys;

			if (isImageAUrlOfGiphy) {
				imagePath = url;
				newHeight = dWidth * lastSelHeight / lastSelWidth;
			} else {
				int[] dim = getImageDim(imagePath);
				newHeight = dWidth * dim[1] / dim[0];
			}

			llSearch.setVisibility(View.GONE);
			llUpload.setVisibility(View.GONE);
			llSubmit.setVisibility(View.VISIBLE);
			ivPbg.setVisibility(View.GONE);
			giphyView.setVisibility(View.GONE);
			tvSc.setVisibility(View.GONE);
			lvCats.setVisibility(View.GONE);

			// height for the loading placeholder while the gif loads
			final int loaderHeight = dWidth * 291 / 441;

			ivFullImage.getLayoutParams().width = dWidth;
			ivFullImage.getLayoutParams().height = loaderHeight;

			// Loads the URL or local path with a spinning placeholder. ImageLoadCallback then
			// applies newHeight on success or keeps loaderHeight on failure.
			Ion.with(ivFullImage).placeholder(R.drawable.loading)
					.animateLoad(R.anim.spin).load(url)
					.setCallback(new ImageLoadCallback(loaderHeight, newHeight));

		} catch (Exception e) {
		}

	}

	/**
	 * Reads only the file header, so no pixels are decoded: dim[0] is the width and dim[1] the
	 * height. The array stays zero-filled if an exception is caught before they are set.
	 */
	public static int[] getImageDim(String path) {

		int[] dim = new int[2];
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			dim[0] = options.outWidth;
			dim[1] = options.outHeight;
		} catch (Exception e) {
		}

		return dim;
	}

	/**
	 * Checks the network and a non-blank description, then posts the gif. A remote gif is first
	 * written to a file from G.createRifFile and uploaded from there; a local one is posted from
	 * absGifPath. A blank description only shows the noDesc dialog.
	 */
	public void uploadImage(final String absGifPath) {
		try {

			if (checkNet()) {

				// upload giphys
				String desc = etDesc.getText().toString().trim();

				if (desc.length() <= 0) {
					noDesc();
				} else {

					if (isImageAUrlOfGiphy) {

						final File gifFile = G
								.createRifFile(imagePath, false);

						Ion.with(this).load(imagePath).write(gifFile)
								.setCallback(new FutureCallback<File>() {
									@Override
									public void onCompleted(Exception e,
											final File file) {

										// A failed download fails the upload.
										if (e != null)
											finishSubmit(e);
										else
											uploadActually(file.getAbsolutePath());

									}
								});

					} else {

						// user file to upload
						uploadActually(absGifPath);

					}

				}

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Tells the user a description is required. Nothing else changes, so the form stays open.
	 */
	private void noDesc() {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					UploadActivity.this);
			alert.setTitle("No Description");
			alert.setMessage("Please write some description.");
			alert.setPositiveButton("OK", null);
			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Posts the gif file and the form fields as one multipart request behind a progress HUD. The
	 * description's rating from AbusingWords.isSafe goes with it, as do the device id and the
	 * coordinates from G. Only a transport error counts as failure: the JSON reply is not read,
	 * and finishSubmit gets e, which is null on success.
	 */
	public void uploadActually(final String absGifPath) {
		try {
			if (checkNet()) {

				uploadProgress = ProgressHUD.show(UploadActivity.this, "",
						true, false, null);

				String desc = etDesc.getText().toString().trim();
				String safe = AbusingWords.isSafe(desc);

				Ion.with(UploadActivity.this).load(G.uploadImageAPi)
						.setMultipartParameter("apikey", "123456789")
						.setMultipartParameter("device_id", G.deviceID)
						.setMultipartParameter("rif_text", desc)
						.setMultipartParameter("latitude", G.clat)
						.setMultipartParameter("longitude", G.clong)
						.setMultipartParameter("derogatery_status", safe)
						.setMultipartFile("image", new File(absGifPath))
						.asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {

							@Override
							public void onCompleted(Exception e,
									JsonObject result) {

								finishSubmit(e);

							}
						});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Ends an upload. The description, imagePath and the remote flag are reset in either case. On
	 * failure it toasts, hides the HUD and returns to the result grid. On success it logs the add
	 * event through logger and Answers, sets G.UploadedNowShowNOW and closes the screen.
	 */
	public void finishSubmit(Exception e) {

		try {

			// cancelSubmitDialog inverts the flag and toggles to the list, so on a failure the
			// toggleView after it lands on the grid.
			isChooseCat = false;

			// reset edit text

			etDesc.setText("");
			imagePath = "";
			isImageAUrlOfGiphy = false;

			if (e != null) {
				// upload failed.
				redToast("Image upload failed. Please try again later ..");
				uploadProgress.dismiss();

				cancelSubmitDialog();

				toggleView();

			} else {

				logger.logEvent(G.FB_AddRif);
				Answers.getInstance().logCustom(
			       new CustomEvent(G.FB_AddRif));

				uploadProgress.dismiss();

				G.UploadedNowShowNOW = true;

				greenToast("Rif posted successfully!");

				finish();

				overridePendingTransition(R.anim.hold, R.anim.push_right_out);

			}

		} catch (Exception e2) {
		}

	}

	/**
	 * Returns the media store DATA column of the first row of the query. The cursor is closed in
	 * finally, even when the lookup throws.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Leaves the submit form and brings back the search and upload bars. isChooseCat holds the
	 * opposite of the view shown before the form, so inverting it makes toggleView redraw that
	 * same view. From the grid, the flag is true, becomes false, and the grid shows again;
	 * toggleView also overrides the list and grid visibilities set just above.
	 */
	public static void cancelSubmitDialog() {

		llSep1.setVisibility(View.VISIBLE);
		llSep2.setVisibility(View.VISIBLE);

		llSearch.setVisibility(View.VISIBLE);
		llUpload.setVisibility(View.VISIBLE);
		llSubmit.setVisibility(View.GONE);

		tvSc.setVisibility(View.GONE);

		lvCats.setVisibility(View.GONE);
		giphyView.setVisibility(View.VISIBLE);

		isChooseCat = !isChooseCat;
		toggleView();
	}

	/**
	 * Starts a new search at offset limit. In the query, & becomes a space and each space becomes
	 * %20, so Art & Design turns into Art%20%20%20Design. The request is asynchronous, and fillRes
	 * receives the parsed result after the HUD is dismissed.
	 */
	public ArrayList<ImageItem> fetchAndFillGiphy(String cat, int limit) {

		ArrayList<ImageItem> mItems = new ArrayList<ImageItem>();

		if (checkNet()) {

			// show loading
			try {

				footerView.setVisibility(View.VISIBLE);
				// A fresh search lets load-more ask for its pages again.
				mHasRequestedMore = false;
				uploadProgress = ProgressHUD.show(UploadActivity.this, "",
						true, false, null);

				String s = cat.replaceAll("&", " ");
				String s2 = s.replaceAll(" ", "%20");

				String url = G.getGiphyApi(s2, limit);

				Ion.with(UploadActivity.this).load(url).asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {

							@Override
							public void onCompleted(Exception e,
									JsonObject result) {

								uploadProgress.dismiss();

								fillRes(result);
							}
						});

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		return mItems;
	}

	/**
	 * Requests the next page of the current query, 25 results further on, so offsets run 0, 25, 50
	 * and so on. The offset is raised before the request is sent.
	 */
	public ArrayList<ImageItem> loadMore_FetchandFill(String cat) {

		ArrayList<ImageItem> mItems = new ArrayList<ImageItem>();

		if (checkNet()) {

			try {

				loadMoreLIMIT = loadMoreLIMIT + 25;

				String s = cat.replaceAll("&", " ");
				String s2 = s.replaceAll(" ", "%20");

				String url = G.getGiphyApi(s2, loadMoreLIMIT);

				Ion.with(UploadActivity.this).load(url).asJsonObject()
						.setCallback(new FutureCallback<JsonObject>() {

							@Override
							public void onCompleted(Exception e,
									JsonObject result) {

								loadMore_fillRes(result);

							}
						});

			} catch (Exception e) {
			}

		}
		return mItems;
	}

	/**
	 * Appends a page of results. mHasRequestedMore is cleared when items arrive, so an empty or
	 * failed page hides the footer and stops paging until a fresh search.
	 */
	public void loadMore_fillRes(JsonObject result) {
		try {

			if (checkNet()) {
				if (result == null) {
					footerView.setVisibility(View.GONE);
				} else {
					// Unlike fillRes, every item in the page is added: no size or 1-pixel filter
					// is applied and no IDs are set.
					int totalSize = result.getAsJsonArray("data").size();

					if (totalSize > 0) {

						ArrayList<ImageItem> mItems = new ArrayList<ImageItem>();

						// show gridview
						for (int i = 0; i < totalSize; i++) {

							// creating new ImageItem
							JsonObject gif = result.getAsJsonArray("data")
									.get(i).getAsJsonObject()
									.getAsJsonObject("images")
									.getAsJsonObject("downsized");

							ImageItem itm = new ImageItem();
							itm.url = gif.get("url").getAsString();
							itm.setWidth(gif.get("width").getAsInt());
							itm.setHeight(gif.get("height").getAsInt());

							mItems.add(itm);

						}

						// adding imageItems to the mAdapter
						mAdapter.updateDataSet(mItems);
						mAdapter.notifyDataSetChanged();
						mHasRequestedMore = false;

					} else {
						footerView.setVisibility(View.GONE);
					}
				}

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Replaces the grid contents with the first page, using each result's downsized rendition.
	 * Gifs whose size is not below G.sizeLimit are left out, as are those with a width or height
	 * of 1. IDs are the result index plus one, so they skip numbers where items were dropped. An
	 * empty data array returns to the category list with a toast; a null result changes nothing.
	 */
	@SuppressLint("NewApi")
	public void fillRes(JsonObject result) {

		if (result == null) {
		} else {
			try {
				int totalSize = result.getAsJsonArray("data").size();

				if (totalSize > 0) {

					// Forcing false makes toggleView show the grid, even if the toggle in
					// selectList left the flag true.
					isChooseCat = false;

					toggleView();

					ArrayList<ImageItem> mItems = new ArrayList<ImageItem>();

					// show gridview
					for (int i = 0; i < totalSize; i++) {

						// creating new ImageItem
						JsonObject gif = result.getAsJsonArray("data").get(i)
								.getAsJsonObject().getAsJsonObject("images")
								.getAsJsonObject("downsized");

						// skip gifs over the size limit
						if (gif.get("size").getAsLong() < G.sizeLimit) {
							ImageItem itm = new ImageItem();
							itm.url = gif.get("url").getAsString();
							itm.setWidth(gif.get("width").getAsInt());
							itm.setHeight(gif.get("height").getAsInt());

							// skip images with a width or height of 1
							if (itm.getWidth() != 1 && itm.getHeight() != 1) {
								itm.setID(i + 1);
								mItems.add(itm);
							}

							Log.d("bob", " " + itm.getID() + itm.getUrl());

						}

					}

					mAdapter.setDataSet(mItems);

					// The adapter is attached here, on the first non-empty result, and the grid
					// scrolls back to the top.
					giphyView.setAdapter(mAdapter);

					mAdapter.notifyDataSetChanged();

					giphyView.setSelection(0);

				} else {
					isChooseCat = true;
					toggleView();
					redToast("No Gifs found");
				}

			} catch (Exception e) {

			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// 0 leaves the screen, 1 returns from the grid to the list, and 2 closes the submit form
		// back to the previous view.
		switch (backPressedState) {
		case 0:
			goBackToMainActivity();
			break;
		case 1:
			isChooseCat = true;
			toggleView();
			break;
		case 2:
			cancelSubmitDialog();
			break;
		default:
			break;
		}
	}

	private void goBackToMainActivity() {
		finish();

		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private boolean mHasRequestedMore = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			// Only one load-more request is allowed at a time. It is triggered once the last
			// visible row reaches the end, and it is cleared in loadMore_fillRes or by a fresh
			// search.
			if (!mHasRequestedMore) {
				// Example: first 10, visible 8 and total 18 give 18 >= 18, so a page is requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen >= totalItemCount) {
					mHasRequestedMore = true;
					onLoadMoreItems();
				}
			}
		} catch (Exception e) {
		}
	}

	private void onLoadMoreItems() {
		// The search text is the query for load-more, which is why selectList copies the category
		// label into it.
		loadMore_FetchandFill(etSearch.getText().toString().trim());
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public boolean noNetMsgSeen = false;

	/**
	 * Returns whether a connected network exists. The no-network toast shows once per outage:
	 * noNetMsgSeen blocks repeats and is cleared when the network is back.
	 */
	@Override
	public boolean checkNet() {
		boolean ret = isNetworkAvailable();

		if (!ret && !noNetMsgSeen) {
			redToast(G.noNet);
			noNetMsgSeen = true;
		} else if (ret) {
			noNetMsgSeen = false;
		}

		return ret;
	}

	/**
	 * Waits one second off the UI thread, then refreshes the adapter on the UI thread.
	 */
	public class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// No big deal
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

}
