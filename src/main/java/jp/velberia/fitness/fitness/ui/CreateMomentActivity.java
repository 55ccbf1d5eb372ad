/*
 * Builds and posts a social "moment": text, a row of images, an optional place and a public or
 * private setting, starting as a plain post or prefilled from a course log or a run record. Camera
 * and gallery results are processed on BaseApplication.executor, which fills the keyed maps and
 * localImagePaths, then sends message 0 so ActivityHandler rebuilds the image row on the main
 * thread. A location request takes a last known fix or listens for up to six seconds, reverse
 * geocodes it in the background, and lets AddressActivity return the chosen address. submitMoment
 * uploads any images not yet uploaded in display order, posts the draft, and reports back through
 * messages 1 or 4. The draft and image state are written in onSaveInstanceState and read back in
 * initViews.
 */
package jp.velberia.fitness.fitness.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.FileUtils;
import unnamed.ColorRes;
import unnamed.RunRecord;
import unnamed.DownloadItem;
import unnamed.DimensionIds;
import unnamed.Logger;
import unnamed.Moment;
import unnamed.CourseLog;
import unnamed.LayoutRes;
import unnamed.ImageManager;
import unnamed.MenuRes;
import unnamed.DrawableRes;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.NetworkUtils;
import unnamed.ApiResult;
import unnamed.ViewIds;
import unnamed.StringResourceIds;

/**
 * The activity is its own click, menu, location and text listener, so it passes itself to the
 * toolbar, the location manager and the text field.
 */
public class CreateMomentActivity extends BaseActivity implements View.OnClickListener,BaseActivity.PermissionCallback,
		Toolbar.OnMenuItemClickListener, LocationListener, TextWatcher {

	/**
	 * Turns message codes into UI work on the thread of the looper it was created on, which is the
	 * main thread because onCreate builds it. Codes: 0 rebuilds the image row, 1 ends after a
	 * successful post, 2 opens the address picker, 3 finishes, 4 shows an error string, 5 means no
	 * location fix and 6 means no network.
	 */
	public static class ActivityHandler extends Handler {

		/**
		 * Weak, so a message that arrives after the activity is gone finds null and is dropped
		 * instead of keeping the activity alive.
		 */
		public WeakReference activityRef;

		public ActivityHandler(CreateMomentActivity activity) {

			activityRef = new WeakReference(activity);

		}

		@Override
		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);

			CreateMomentActivity activity = (CreateMomentActivity)activityRef.get();

			if (activity != null) {

				switch (msg.what) {
					case 0:

						activity.ui.dismissAll();

						// Counts the views on screen before syncing them with imageItems. New
						// views are added at the end and surplus views are removed from the end,
						// then all of them are rebound below.
						int oldSize = activity.photoList.getChildCount();

						if (activity.imageItems.size() > oldSize) {

							// Inflates one view for each index from oldSize up to the new size.
							// Example: with 2 views and 4 items, views are inflated for indexes 2
							// and 3.
							for (int i = oldSize; i != activity.imageItems.size(); i++) {

								final View layout = LayoutInflater.from(activity).inflate(LayoutRes.item_moment_image, null);
								layout.setTag(activity.localImagePaths.get(i));

								activity.photoList.addView(layout);

								layout.setOnTouchListener(activity.imageTouchListener);
								layout.setOnDragListener(activity.imageDragListener);

								// The key is read from the view's tag when the click happens,
								// because the rebind loop below and drag reordering change which
								// path a view carries. The image is removed from every map, from
								// the list and from draft.images if it was already uploaded.
								layout.findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										String key = (String)layout.getTag();

										activity.photoList.removeView(layout);

										DownloadItem item = (DownloadItem)activity.imageItems.get(key);
										FileUtils.deleteIfInRoot(item.localPath);

										activity.imageItems.remove(key);

										String imageId = (String)activity.imageIds.get(key);

										if (!TextUtils.isEmpty(imageId)) {

											activity.draft.images.remove(imageId);

										}

										activity.imageIds.remove(key);
										activity.localImagePaths.remove(key);
										activity.imageRatios.remove(key);

										if (activity.imageItems.size() == 0) {

											activity.photoScrollView.setVisibility(View.GONE);

										}

										activity.updateImageButtons();

									}

								});

							}

						} else if (activity.imageItems.size() < oldSize) {

							// Removes views from the last one down to index size. Example: with 5
							// views and 3 items, i takes 4 and then 3, and the loop stops at 2.
							// With 0 items every view is removed.
							for (int i = oldSize - 1; i != activity.imageItems.size() - 1; i--) {

								activity.photoList.removeViewAt(i);

							}

						}

						// Rebinds every view in localImagePaths order, because a gallery result
						// can replace or reorder the list while keeping the old views. Tags are
						// reset so that taps, drags and cancel clicks resolve to the right key.
						for (int i = 0; i != activity.imageItems.size(); i++) {

							final View layout = activity.photoList.getChildAt(i);
							layout.setTag(activity.localImagePaths.get(i));

							ImageManager.loadScaledImage(
									activity,
									(ImageView)layout.findViewById(ViewIds.moment_image),
									((DownloadItem)activity.imageItems.get(activity.localImagePaths.get(i))).localPath,
									DrawableRes.default_image,
									true, true);

						}

						// Only shows the row here. Hiding it when the last image goes is done by
						// the cancel handlers.
						if (activity.imageItems.size() != 0) {

							activity.photoScrollView.setVisibility(View.VISIBLE);

							activity.updateImageButtons();

						}

						break;

					case 1:

						activity.ui.dismissAll();
						activity.setResult(Activity.RESULT_OK);

						if (activity.fromType == 1) {

							DatabaseManager.notifyChange2("dummy_sns_complete_update");

						}

						activity.finish();

						break;

					case 2:

						activity.ui.dismissAll();

						// The obj is the geocoder's result list, or null when the lookup threw. In
						// that case no picker opens and only the progress is dismissed. The picker
						// answers with request code 2 in onActivityResult.
						ArrayList addresses = (ArrayList)msg.obj;

						if (addresses != null) {

							Intent intent = new Intent(activity, AddressActivity.class);
							intent.putParcelableArrayListExtra("str_addresses", addresses);

							activity.startActivityForResult(intent, 2);

						}

						break;

					case 3:

						// Sent by dataObserver when the "dummy_delete_user_data" change is
						// signalled.
						activity.finish();

						break;

					case 4:

						activity.ui.dismissAll();

						// Only a String payload is shown and logged. A failed result with a null
						// message just dismisses the progress.
						Object object = msg.obj;

						if (object instanceof String) {

							String error = (String)object;

							activity.ui.showMessage(error);

							Logger.error("CreateMomentActivity", "Error happened: " + error);

						}

						break;

					case 5:

						activity.ui.dismissAll();
						activity.ui.showToastResource(StringResourceIds.gps_listen_fail);

						break;

					case 6:

						activity.ui.showToastResource(StringResourceIds.network_error);

						break;

					default:

						break;

				}

			}

		}

	}

	/**
	 * Helper for progress dialogs, message dialogs and toasts.
	 */
	public AccountHelper ui;
    public ActivityHandler handler;

    public ImageView cameraButton;
    public ImageView galleryButton;

    public View.OnTouchListener imageTouchListener;
    public View.OnDragListener imageDragListener;
    public ContentObserver dataObserver;
    public GestureDetector gestureDetector;
    public HorizontalScrollView photoScrollView;
    public TextInputEditText contentInput;
	public TextView recordText;
    public LinearLayout photoList;
    public RelativeLayout locationLayout;
	public View locationLine;
    public TextView locationText;
    public ImageView permissionIcon;
    public TextView permissionText;

    public MenuItem createMenuItem;

    // 0: plain moment, 1: from a course, 2: from a run
    public int fromType = 0;
    /**
     * Keyed by the image key: imageItems holds the DownloadItem, imageIds the server id ("" until
     * uploaded), and imageRatios the ratio known after upload. localImagePaths holds the keys in
     * display order.
     */
    public HashMap imageItems;
    public HashMap imageIds;
    public HashMap imageRatios;
    public ArrayList localImagePaths;
    /**
     * The view that got the last touch. GestureListener.onLongPress uses it as the drag source.
     */
    public View touchedView;

    public LocationManager locationManager;
    /**
     * The six second timeout started by startLocationUpdates. It is cancelled by the first fix or
     * in onDestroy.
     */
    public Timer locationTimer;
    /**
     * The moment being composed. initViews creates it fresh or restores it, and later steps write
     * into it.
     */
    public Moment draft;
    /**
     * Set by requestLocation from a last known fix or by onLocationChanged. reverseGeocode reads
     * it and treats null as no fix.
     */
    public Location lastLocation;

    /**
     * Runs before onCreate, so these listeners only use handler and the views when they fire,
     * after onCreate has assigned them.
     */
    public CreateMomentActivity() {

		this.fromType = 0;

		// A null handler means onChange can arrive on any thread, so it only posts message 3 to
		// reach the main thread.
		this.dataObserver = new ContentObserver(null) {

			@Override
			public void onChange(boolean selfChange) {

				super.onChange(selfChange);

				handler.sendEmptyMessage(3);

			}

		};

		// Every event calls performClick on the touched view. An up within 500 ms of the down
		// opens ImageDetailActivity at the tapped image and consumes the event. Other events go to
		// gestureDetector, whose long press starts a drag. Example: a 300 ms tap opens the viewer,
		// while a longer hold lets the long press start a drag first.
		this.imageTouchListener = new View.OnTouchListener() {

			public long downTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				touchedView = v;
				touchedView.performClick();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					downTime = System.currentTimeMillis();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (System.currentTimeMillis() - downTime <= 500) {

						Intent intent = new Intent(CreateMomentActivity.this, ImageDetailActivity.class);
						intent.putExtra("str_images", localImagePaths);
						intent.putExtra("str_local", true);

						// Stays 0 when the tag is not a String or is not found in the list.
						int index = 0;

						if (v.getTag() instanceof String) {

							String key = (String)v.getTag();

							for (int i = 0; i != localImagePaths.size(); i++) {

								if (key.equals(localImagePaths.get(i))) {

									index = i;

									break;

								}

							}

						}

						intent.putExtra("str_index", index);

						startActivity(intent);

						return true;

					}

				}

				return gestureDetector.onTouchEvent(event);

			}

		};

		// Moves the dropped view to the index of the view it was dropped on, and moves its key to
		// the same index in localImagePaths so the row and the upload order stay aligned. Example:
		// with [A,B,C], dropping C on A gives i 0 and [C,A,B] in both.
		this.imageDragListener = new View.OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {

				switch (event.getAction()) {

					case DragEvent.ACTION_DRAG_ENTERED:

						v.setAlpha(0.5f);

						break;

					case DragEvent.ACTION_DRAG_EXITED:

						v.setAlpha(1.0f);

						break;

					case DragEvent.ACTION_DROP:

						View dropView = (View)event.getLocalState();

						int index = photoList.getChildCount();

						for (int i = 0; i != index; i++) {

							View child = photoList.getChildAt(i);

							if (child == v) {

								photoList.removeView(dropView);
								photoList.addView(dropView, i);

								// The break right after the remove and add ends the for-each, so
								// its iterator is not advanced over a list that was just changed,
								// which would throw ConcurrentModificationException.
								for (String path : (ArrayList<String>)localImagePaths) {

									if (path.equals(dropView.getTag())) {

										localImagePaths.remove(path);
										localImagePaths.add(i, path);

										break;

									}

								}

								break;

							}

						}

						break;

					case DragEvent.ACTION_DRAG_ENDED:

						v.setAlpha(1.0f);

						break;

					default:

						break;

				}

				// Returning true for every event, including ACTION_DRAG_STARTED, is what keeps
				// this view receiving the rest of the drag events.
				return true;

			}

		};

    }

    /**
     * Continues the action that requestPermissions deferred, using the same request codes: 1 for
     * the camera, 6 for the cell lookup and 7 for location.
     */
    @Override
    public void onPermissionGranted(int requestCode) {

        switch (requestCode) {

            case 1:

                ImageManager.takePhoto(CreateMomentActivity.this, 0);

                break;

	        case 6:

		        lookupCellLocation();

		        break;

            case 7:

                requestLocation();

                break;

        }

    }

    /**
     * Keeps the send icon in step with the rule in onMenuItemClick: posts from a course need at
     * least 15 characters, and other posts need any text.
     */
    @Override
    public void afterTextChanged(Editable s) {

		// The menu is inflated after onCreate, so text set before then has no icon to update.
		if (createMenuItem == null) {

			return;

		}

		String text = s.toString();

		if (fromType == 0 || fromType == 2) {

			createMenuItem.setIcon(TextUtils.isEmpty(text) ? DrawableRes.sns_moment_off : DrawableRes.sns_moment_on);

		} else {

			createMenuItem.setIcon(text.length() < 15 ? DrawableRes.sns_moment_off : DrawableRes.sns_moment_on);

		}

		// Cuts text over 500 characters. setText fires this method again with exactly 500
		// characters, which passes the check, so it does not loop. Example: pasting up to 503
		// characters keeps the first 500, moves the cursor to the end and shows the limit toast.
		if (text.length() > 500) {

			contentInput.setText(text.substring(0, 500));

			Editable editable = contentInput.getText();
			int cursor = editable.toString().length();

			contentInput.setSelection(cursor);

			ui.showToastResource(StringResourceIds.moment_text_limit_hint);

		}

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

	/**
	 * Checks the network, fills the author fields and starts a background job that uploads images
	 * and posts the moment. The result comes back as message 1 or 4.
	 */
	public final void submitMoment() {

		if (!NetworkUtils.isNetworkAvailable(CreateMomentActivity.this)) {

			ui.showToastResource(StringResourceIds.network_error);

			return;

		}

		draft.content = contentInput.getText().toString();

		draft.userId = app.userProfile.userId;
		draft.nickName = app.userProfile.userName;
		draft.avatar = app.userProfile.avatarUrl;

		// The sign records which level was used. A positive value is workoutLevel; a negative one is
		// runningLevel. Example: workout 3, running 5 gives -5.
		if (app.userProfile.workoutLevel >= app.userProfile.runningLevel) {

			draft.userLevel = app.userProfile.workoutLevel;

		} else {

			draft.userLevel = -app.userProfile.runningLevel;

		}

		ui.showProgress();

		BaseApplication.executor.execute(new Runnable() {

			@Override
			public void run() {

				// filePaths and ratioList are parallel lists in display order, holding each
				// image's remote url and its ratio.
				ApiResult result;
				ArrayList filePaths = new ArrayList();
				ArrayList ratioList = new ArrayList();

				// Uploads run in localImagePaths order and stop at the first failure, which posts
				// message 4. Images uploaded before the failure keep their url and id, so a
				// retry reuses them instead of uploading again.
				for (String s : (ArrayList<String>)localImagePaths) {

					DownloadItem item = (DownloadItem)imageItems.get(s);

					if (!TextUtils.isEmpty(item.url)) {

						// Already uploaded: reuse its remote url
						filePaths.add(item.url);
						ratioList.add((Float)imageRatios.get(s));

					} else {

						// On success the data is a Pair: first[0] is the image id, which goes into
						// draft.images and imageIds, and first[1] is the url, which is stored on
						// the item. second is the ratio.
						result = app.serverApi.uploadImage(item);

						if (result.code == 1) {

							Pair pair = (Pair)result.data;

							draft.images.add(((String[])pair.first)[0]);

							imageIds.put(s, ((String[])pair.first)[0]);
							imageRatios.put(s, (Float)pair.second);

							filePaths.add(((String[])pair.first)[1]);
							ratioList.add((Float)pair.second);
							item.url = ((String[])pair.first)[1];

						} else {

							Message message = Message.obtain();

							message.what = 4;
							message.obj = result.message;

							handler.sendMessage(message);

							return;

						}

					}

				}

				draft.onLoaded();
				result = app.serverApi.postMoment(draft, filePaths, ratioList);

				// Message 1 is queued before the moment count is raised and saved on this
				// background thread.
				if (result.code == 1) {

					handler.sendEmptyMessage(1);

					app.userProfile.momentCount++;
					app.preferences.setMomentCount(app.userProfile.momentCount);
					DatabaseManager.notifyChange2("dummy_get_user_data");

					app.sessionTracker.trackEvent("sns", "sns commitpost");

				} else {

					Message message = Message.obtain();

					message.what = 4;
					message.obj = result.message;

					handler.sendMessage(message);

				}

			}

		});

	}

	/**
	 * The maps must exist before initViews, because restoring state fills them. initViews must run
	 * before the fromType switch, because it creates the draft that the switch writes into.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_create_moment);

		ui = new AccountHelper(this);
		handler = new ActivityHandler(this);
		imageItems = new HashMap();
		imageIds = new HashMap();
		imageRatios = new HashMap();
		localImagePaths = new ArrayList();
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		initViews(savedInstanceState);
		setPermissionCallback(this);

		fromType = getIntent().getIntExtra("str_from", 0);

		recordText.setVisibility(fromType == 1 ? View.VISIBLE : View.GONE);

		// Course posts copy the log's id, time, calorie, count and name into the draft. Run posts
		// copy the run figures and can add a run image.
		switch (fromType) {

			case 1:

				CourseLog courseLog = (CourseLog)getIntent().getParcelableExtra("str_data");

				draft.courseId = courseLog.courseId;
				draft.time = courseLog.totalTime;
				draft.calorie = courseLog.calorie;
				draft.courseCount = getIntent().getIntExtra("str_count", 0);
				draft.courseName = getIntent().getStringExtra("str_course_name");

				recordText.setText(getString(StringResourceIds.moment_program_text,
						draft.courseName,
						String.valueOf(draft.courseCount)));

				contentInput.setHint(StringResourceIds.moment_program_hint);

				break;

			case 2:

				RunRecord runRecord = (RunRecord)getIntent().getSerializableExtra("str_data");

				draft.calorie = (int)runRecord.calorie;
				draft.distance = runRecord.distance;
				draft.pace = runRecord.pace;
				draft.time = (int)runRecord.timeIntervalSinceStart;

				DownloadItem item = (DownloadItem)getIntent().getParcelableExtra("str_run_image");

				// The run image is added only on a fresh start, because after a restore it is
				// already in the saved list and adding it again would duplicate it.
				if (item != null && savedInstanceState == null) {

					imageItems.put(item.localPath, item);
					imageIds.put(item.localPath, "");
					localImagePaths.add(item.localPath);

					handler.sendEmptyMessage(0);

				}

				break;

		}

		// Paired with unregisterObserver in onDestroy.
		DatabaseManager.registerObserver("dummy_delete_user_data", dataObserver);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(MenuRes.moment_create_menu, menu);

		// The send item is assumed to be the first item in the menu.
		createMenuItem = menu.getItem(0);

		// Covers a restored draft, because initViews runs before this item exists.
		createMenuItem.setIcon(TextUtils.isEmpty(draft.content) ? DrawableRes.sns_moment_off : DrawableRes.sns_moment_on);

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Stops location updates and the timeout, so neither calls back into a destroyed activity.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		if (locationManager != null) {

			locationManager.removeUpdates(this);

		}

		if (locationTimer != null) {

			locationTimer.cancel();
			locationTimer.purge();

		}

		DatabaseManager.unregisterObserver(dataObserver);

	}

	/**
	 * Acts on the first fix only. It removes updates and cancels the timeout so reverseGeocode
	 * does not run a second time when the timer fires.
	 */
	@Override
	public void onLocationChanged(Location location) {

		lastLocation = location;

		locationManager.removeUpdates(this);

		if (locationTimer != null) {

			locationTimer.cancel();
			locationTimer.purge();

		}

		reverseGeocode();

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * A send tap that fails the text rule is ignored without any message. The event is always
	 * reported as handled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {

		if (item.getItemId() == ViewIds.create_moment) {

			if ((fromType == 0 || fromType == 2) && !TextUtils.isEmpty(contentInput.getText().toString()) ||
					fromType == 1 && contentInput.getText().toString().length() >= 15) {

				submitMoment();

			}

		}

		return true;

	}

	/**
	 * Saves the draft with the current text, then the image state as lists in localImagePaths
	 * order. initViews rebuilds the maps from these by index.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		draft.content = contentInput.getText().toString();
		outState.putParcelable("moment", draft);

		int size = localImagePaths.size();

		outState.putInt("images_size", size);

		if (size != 0) {

			outState.putStringArrayList("local_images", localImagePaths);

			ArrayList images = new ArrayList();
			ArrayList<String> ids = new ArrayList<>();
			float[] ratios = new float[localImagePaths.size()];

			for (int i = 0; i != localImagePaths.size(); i++) {

				String s = (String)localImagePaths.get(i);

				images.add((DownloadItem)imageItems.get(s));
				ids.add((String)imageIds.get(s));

				Float ratio = (Float)imageRatios.get(s);
				// -1 marks an image without a known ratio
				ratios[i] = (ratio == null) ? -1 : ratio.floatValue();

			}

			outState.putParcelableArrayList("images", images);
			outState.putStringArrayList("ids", ids);
			outState.putFloatArray("ratios", ratios);

		}

	}

	@Override
	public void onBackPressed() {

		confirmExit();

	}

	/**
	 * Binds the views and listeners, then either creates a new draft or restores the draft and
	 * image row from saved state.
	 */
	public final void initViews(Bundle savedInstanceState) {

		((TextView)findViewById(ViewIds.title_text)).setText(StringResourceIds.moment_title);

		Toolbar toolbar = (Toolbar)findViewById(ViewIds.toolbar);

		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setOnMenuItemClickListener(this);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				confirmExit();

			}

		});

		contentInput = (TextInputEditText)findViewById(ViewIds.moment_content);
		contentInput.addTextChangedListener(this);

		photoScrollView = (HorizontalScrollView)findViewById(ViewIds.photo_scroll_view);
		photoList = (LinearLayout)findViewById(ViewIds.photo_list);
		recordText = (TextView)findViewById(ViewIds.record_text);
		locationLayout = (RelativeLayout)findViewById(ViewIds.location_layout);
		locationLine = findViewById(ViewIds.location_line);
		locationText = (TextView)findViewById(ViewIds.location_text);

		// Caps the place label at the screen width minus four margins and the two location icons.
		// Example: 1080 − 4×16 − 48 − 48 = 920 px.
		locationText.setMaxWidth(
				NetworkUtils.getScreenWidth(this) - ((int)getResources().getDimension(DimensionIds.moment_create_margin) * 4)
				- (int)getResources().getDimension(DimensionIds.moment_location_cancel_image_size)
				- (int)getResources().getDimension(DimensionIds.moment_location_image_size));

		permissionIcon = (ImageView)findViewById(ViewIds.permission);
		permissionText = (TextView)findViewById(ViewIds.permission_text);

		cameraButton = (ImageView)findViewById(ViewIds.camera);
		galleryButton = (ImageView)findViewById(ViewIds.gallery);

		galleryButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		findViewById(ViewIds.location).setOnClickListener(this);
		permissionIcon.setOnClickListener(this);
		findViewById(ViewIds.location_cancel).setOnClickListener(this);
		findViewById(ViewIds.hash_tag).setOnClickListener(this);

		gestureDetector = new GestureDetector(this, new GestureListener());

		if (savedInstanceState == null) {

			draft = new Moment();

			permissionText.setText(StringResourceIds.moment_text_permission_public);
			permissionText.setTextColor(getResources().getColor(ColorRes.moment_permission));

		} else {

			draft = (Moment)savedInstanceState.getParcelable("moment");

			if (draft != null) {

				contentInput.setText(draft.content);

				// createMenuItem is still null while onCreate runs, so onCreateOptionsMenu sets
				// the icon for a restored draft.
				if (createMenuItem != null) {

					createMenuItem.setIcon(TextUtils.isEmpty(draft.content) ? DrawableRes.sns_moment_off : DrawableRes.sns_moment_on);

				}

				if (!TextUtils.isEmpty(draft.posStr)) {

					locationLayout.setVisibility(View.VISIBLE);
					locationLine.setVisibility(View.VISIBLE);
					locationText.setText(draft.posStr);

				}

				// A value of 1 shows public. Any other value shows private.
				if (draft.permission == 1) {

					permissionIcon.setImageResource(DrawableRes.sns_key_off);
					permissionText.setText(StringResourceIds.moment_text_permission_public);
					permissionText.setTextColor(getResources().getColor(ColorRes.moment_permission));

				} else {

					permissionIcon.setImageResource(DrawableRes.sns_key_on);
					permissionText.setText(StringResourceIds.moment_text_permission_private);
					permissionText.setTextColor(getResources().getColor(ColorRes.colorPrimary));

				}

			}

			// Restores the maps by index from the saved lists. A saved ratio of −1 is not put
			// back, so imageRatios only holds known ratios. The views are built here directly
			// instead of through message 0.
			int size = savedInstanceState.getInt("images_size");

			if (size != 0) {

				localImagePaths = savedInstanceState.getStringArrayList("local_images");

				ArrayList images = savedInstanceState.getParcelableArrayList("images");
				ArrayList<String> ids = savedInstanceState.getStringArrayList("ids");
				float[] ratios = savedInstanceState.getFloatArray("ratios");

				for (int i = 0; i != localImagePaths.size(); i++) {

					imageItems.put((String)localImagePaths.get(i), (DownloadItem)images.get(i));
					imageIds.put((String)localImagePaths.get(i), (String)ids.get(i));

					if (ratios[i] != -1) {

						imageRatios.put((String)localImagePaths.get(i), ratios[i]);

					}

				}

				photoScrollView.setVisibility(View.VISIBLE);

				for (int i = 0; i != imageItems.size(); i++) {

					final View layout = LayoutInflater.from(this).inflate(LayoutRes.item_moment_image, null);
					layout.setTag(localImagePaths.get(i));

					photoList.addView(layout);

					ImageManager.loadScaledImage(
							this,
							(ImageView)layout.findViewById(ViewIds.moment_image),
							((DownloadItem)imageItems.get(localImagePaths.get(i))).localPath,
							DrawableRes.default_image,
							true, true);

					layout.setOnTouchListener(imageTouchListener);
					layout.setOnDragListener(imageDragListener);

					layout.findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Same removal as the cancel handler built for message 0. The tag is
							// read at click time because reordering changes it.
							String key = (String)layout.getTag();

							photoList.removeView(layout);

							DownloadItem item = (DownloadItem)imageItems.get(key);
							FileUtils.deleteIfInRoot(item.localPath);

							imageItems.remove(key);

							String imageId = (String)imageIds.get(key);

							if (!TextUtils.isEmpty(imageId)) {

								draft.images.remove(imageId);

							}

							imageIds.remove(key);
							localImagePaths.remove(key);
							imageRatios.remove(key);

							if (imageItems.size() == 0) {

								photoScrollView.setVisibility(View.GONE);

							}

							updateImageButtons();

						}

					});

				}

				updateImageButtons();

			}

		}

	}

	/**
	 * Dispatches the toolbar-area buttons. The camera, location and hashtag buttons return through
	 * request codes 0, 2 and 3 in onActivityResult, and the gallery through code 1.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == ViewIds.gallery) {

			Intent intent = new Intent(CreateMomentActivity.this, GalleryActivity.class);

			// Passes the current keys so the gallery can show what is already chosen. Its result
			// replaces the whole list in handleImageResult.
			if (localImagePaths.size() != 0) {

				intent.putExtra("str_images", localImagePaths);

			}

			startActivityForResult(intent, 1);

		} else if (id == ViewIds.camera) {

			// From Android N on, storage write permission is also asked for. If any permission is
			// missing the photo waits for onPermissionGranted(1).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				if (requestPermissions(1,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					ImageManager.takePhoto(CreateMomentActivity.this, 0);

				}

			} else {

				if (requestPermissions(1,
						Manifest.permission.CAMERA)) {

					ImageManager.takePhoto(CreateMomentActivity.this, 0);

				}

			}

		} else if (id == ViewIds.location) {

			if (requestPermissions(7, Manifest.permission.ACCESS_FINE_LOCATION)) {

				requestLocation();

			}

		} else if (id == ViewIds.permission) {

			// Switches between 1 and 4. Any value other than 1 becomes 1. Example: 1 becomes 4,
			// and 4 becomes 1.
			draft.permission = draft.permission == 1 ? 4 : 1;

			switch (draft.permission) {

				case 1:

					permissionIcon.setImageResource(DrawableRes.sns_key_off);
					permissionText.setText(StringResourceIds.moment_text_permission_public);
					permissionText.setTextColor(getResources().getColor(ColorRes.moment_permission));

					break;

				case 4:

					permissionIcon.setImageResource(DrawableRes.sns_key_on);
					permissionText.setText(StringResourceIds.moment_text_permission_private);
					permissionText.setTextColor(getResources().getColor(ColorRes.colorPrimary));

					break;

			}

		} else if (id == ViewIds.location_cancel) {

			// Clears the place along with its coordinates, so a cancelled place is not posted with
			// stale latitude and longitude.
			draft.posStr = "";
			draft.posLatitude = 0;
			draft.posLongitude = 0;

			locationLayout.setVisibility(View.GONE);
			locationLine.setVisibility(View.GONE);
			locationText.setText("");

		} else if (id == ViewIds.hash_tag) {

			Intent intent = new Intent(CreateMomentActivity.this, HashTagActivity.class);

			startActivityForResult(intent, 3);

		}

	}

	/**
	 * Needs GPS or the network provider to be enabled. Otherwise it offers the location settings
	 * screen. It tries the last known fix from GPS, then network, then passive if enabled, and
	 * geocodes the first one found. If none is found it listens for updates.
	 */
	public final void requestLocation() {

		if (locationManager == null) {

			return;

		}

		boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean netWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean isPassiveEnable = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

		if (gpsEnable || netWorkEnable) {

			ui.showProgress();

			try {

				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (lastLocation == null) {

					lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (lastLocation == null) {

						if (isPassiveEnable) {

							lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

							if (lastLocation == null) {

								startLocationUpdates(gpsEnable, netWorkEnable);

							} else {

								reverseGeocode();

							}

						} else {

							startLocationUpdates(gpsEnable, netWorkEnable);

						}

					} else {

						reverseGeocode();

					}

				} else {

					reverseGeocode();

				}

			} catch (SecurityException e) {

				e.printStackTrace();

			}

		} else {

			ui.showOkMessage(getString(StringResourceIds.moment_location_dialog), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent();

					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);

				}

			});

		}

	}

	/**
	 * Chooses the best enabled fine-accuracy provider when GPS is on, else network, else passive,
	 * with updates at least 1 s and 10 m apart.
	 */
	public final void startLocationUpdates(boolean gpsEnable, boolean networkEnable) {

		try {

			if (gpsEnable) {

				Criteria criteria = new Criteria();

				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);

				String provider = locationManager.getBestProvider(criteria, true);
				locationManager.requestLocationUpdates(provider, 1000, 10, this);

			} else if (networkEnable) {

				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);

			} else {

				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 10, this);

			}

		} catch (SecurityException e) {

			e.printStackTrace();

		}

		// Give up waiting for a fix after 6 seconds
		final Timer timer = new Timer();
		locationTimer = timer;
		locationTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				timer.cancel();
				locationManager.removeUpdates(CreateMomentActivity.this);
				reverseGeocode();

			}

		}, 6000);

	}

	/**
	 * Stores the fix in the draft before geocoding, so the coordinates are set even if no address
	 * is chosen. It then asks for up to 30 addresses in the background.
	 */
	public final void reverseGeocode() {

		if (lastLocation == null) {

			handler.sendEmptyMessage(5);

			return;

		}

		if (!NetworkUtils.isNetworkAvailable(this)) {

			handler.sendEmptyMessage(6);

			return;

		}

		draft.posLatitude = lastLocation.getLatitude();
		draft.posLongitude = lastLocation.getLongitude();

		Logger.info("CreateMomentActivity", "Location la: " + draft.posLatitude + ", lo: " + draft.posLongitude);

		BaseApplication.executor.execute(new Runnable() {

			@Override
			public void run() {

				Geocoder geocoder = new Geocoder(CreateMomentActivity.this, Locale.getDefault());
				List<Address> addresses = null;

				try {

					addresses = geocoder.getFromLocation(draft.posLatitude, draft.posLongitude, 30);

				} catch (IOException e) {

					e.printStackTrace();

				} finally {

					// In finally, so message 2 is always sent and the progress dismissed. When the
					// lookup threw, addresses is null.
					Message message = Message.obtain();

					message.what = 2;
					message.obj = addresses;

					handler.sendMessage(message);

				}

			}

		});

	}

	/**
	 * Reads the operator code and the serving cell. With no telephony service, or no cell
	 * location, it falls back to requestLocation.
	 */
	public final void lookupCellLocation() {

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager == null) {

			requestLocation();

			return;

		}

		String operator = telephonyManager.getNetworkOperator();
		// Splits the operator string into its first three digits and the rest. Example: "12345"
		// gives 123 and 45.
		int mcc = Integer.parseInt(operator.substring(0, 3));
		int mnc = Integer.parseInt(operator.substring(3));

		ui.showProgress();

		try {

			CellLocation location = telephonyManager.getCellLocation();

			if (location == null) {

				requestLocation();

			} else if (location instanceof CdmaCellLocation){

				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)location;
				int id = cdmaCellLocation.getBaseStationId();
				int networkId = cdmaCellLocation.getNetworkId();
				int systemId = cdmaCellLocation.getSystemId();

			} else if (location instanceof GsmCellLocation) {

				GsmCellLocation gsmCellLocation = (GsmCellLocation)location;
				int cid = gsmCellLocation.getCid();
				int lac = gsmCellLocation.getLac();

			}

		} catch (SecurityException e) {

			e.printStackTrace();
			ui.dismissAll();

		}

	}

	/**
	 * Only acts on RESULT_OK. Codes 0 and 1 are the camera and gallery, 2 is the chosen address
	 * string and 3 is a hashtag.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 0:

	                handleImageResult(0, data);

                    break;

	            case 1:

		            handleImageResult(1, data);

		            break;

                case 2:

                    draft.posStr = data.getStringExtra("str_address");

                    locationLayout.setVisibility(View.VISIBLE);
	                locationLine.setVisibility(View.VISIBLE);
	                locationText.setText(draft.posStr);

                    break;

	            case 3:

					// Padded with spaces so the tag stays separate from the text around it.
					// Example: "run" appends " #run ". append also triggers afterTextChanged, so
					// the icon and the 500 limit apply.
					contentInput.append(" #" + data.getStringExtra("str_hash_tag") + " ");

		            break;

            }

        }

    }

    /**
     * Leaves without asking only when there is no text, no image and no place, and the launch
     * extra marks a plain moment. In either case the local image files are deleted before
     * finishing.
     */
    public final void confirmExit() {

	    if (TextUtils.isEmpty(contentInput.getText().toString())
			    && localImagePaths.size() == 0
			    && getIntent().getIntExtra("str_from", 0) == 0
			    && TextUtils.isEmpty(draft.posStr)) {

		    deleteImageFiles();

			finish();

	    } else {

		    ui.showOkMessage(getString(StringResourceIds.moment_create_back_hint), new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {

				    deleteImageFiles();
				    finish();

			    }

		    });

	    }

    }

    /**
     * Disables and dims both image sources when exactly nine images are held.
     */
    public final void updateImageButtons() {

        if (imageItems.size() == 9) {

            cameraButton.setEnabled(false);
	        galleryButton.setEnabled(false);
	        cameraButton.setAlpha(0.5f);
	        galleryButton.setAlpha(0.5f);

        } else {

            cameraButton.setEnabled(true);
	        galleryButton.setEnabled(true);
	        cameraButton.setAlpha(1.0f);
	        galleryButton.setAlpha(1.0f);

        }

    }

	/**
	 * Shows progress, then decodes on BaseApplication.executor. The maps and list are updated
	 * there, and message 0 redraws the row on the main thread.
	 */
	public final void handleImageResult(final int source, final Intent data) {

		ui.showProgress();

		BaseApplication.executor.execute(new Runnable() {

			@Override
			public void run() {

				switch (source) {

					case 0:

						// For the camera, paths[0] receives the local file, which becomes the key,
						// and paths[1] a name for splitName. Images are bounded to 1080 by 1080.
						String[] paths = new String[2];
						DownloadItem item = new DownloadItem();

						if (ImageManager.handleImageResult(
								CreateMomentActivity.this, data, 1080, 1080, paths)) {

							Logger.debug("CreateMomentActivity", "Handle result ok: " + paths[1]);

							item.type = 3;
							item.localPath = paths[0];
							item.splitName(paths[1]);

							imageItems.put(item.localPath, item);
							imageIds.put(item.localPath, "");

							localImagePaths.add(item.localPath);

							handler.sendEmptyMessage(0);

						} else {

							Message message = Message.obtain();

							message.what = 4;
							message.obj = "Handle image error!";

							handler.sendMessage(message);

						}

						break;

					case 1:

						// Marks the intent before it is reused for each selected image below.
						data.putExtra("str_local_file", true);

						// The gallery returns the full selection. Keys that are no longer in it
						// lose their file and map entries here, while localImagePaths is replaced
						// as a whole at the end.
						ArrayList images = data.getStringArrayListExtra("str_images");

						for (String s : (ArrayList<String>)localImagePaths) {

							if (!images.contains(s)) {

								DownloadItem removedItem = (DownloadItem)imageItems.get(s);
								FileUtils.deleteIfInRoot(removedItem.localPath);

								imageItems.remove(s);
								imageIds.remove(s);
								imageRatios.remove(s);

							}

						}

						ArrayList failedImages = new ArrayList();

						for (Object o : images) {

							String s = (String)o;

							// New selections are keyed by the gallery string, not by the local
							// path. Each one is decoded by pointing the intent's data at it.
							if (!localImagePaths.contains(s)) {

								paths = new String[2];
								item = new DownloadItem();

								data.setData(Uri.parse(s));

								if (ImageManager.handleImageResult(
										CreateMomentActivity.this, data, 1080, 1080, paths)) {

									Logger.debug("CreateMomentActivity", "Handle result ok: " + paths[1]);

									item.type = 3;
									item.localPath = paths[0];
									item.splitName(paths[1]);

									imageItems.put(s, item);
									imageIds.put(s, "");

								} else {

									failedImages.add(s);

								}

							}

						}

						for (Object o : failedImages) {

							String s = (String)o;

							images.remove(s);

						}

						// The selection list, minus the failures, becomes the display order.
						// Example: with [a,b] held and [b,c] returned, a is deleted, c is decoded,
						// and the list becomes [b,c].
						localImagePaths = images;

						handler.sendEmptyMessage(0);

						break;

				}

			}

		});

	}

    /**
     * Deletes the local file of each image in the list through FileUtils.deleteIfInRoot. Called
     * just before finishing, so the maps are left as they are.
     */
    public final void deleteImageFiles() {

	    for (String s : (ArrayList<String>)localImagePaths) {

		    DownloadItem item = (DownloadItem)imageItems.get(s);
		    FileUtils.deleteIfInRoot(item.localPath);

	    }

    }

    /**
     * Returns true only when every permission is already held. At the first missing one it shows a
     * dialog leading to app settings if a rationale is due, or else asks for all of them, and
     * returns false. onPermissionGranted handles the same request codes.
     */
    public final boolean requestPermissions(int requestCode, String... permissions) {

        for (String s : permissions) {

            if (!hasPermission(s)) {

                if (shouldShowRationale(s)) {

			        ui.showOkMessage(
					        getString(StringResourceIds.permission_hint), new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog, int which) {

							        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							        intent.setData(Uri.fromParts("package", getPackageName(), null));

							        startActivity(intent);

						        }

					        });

                } else {

                    askPermissions(requestCode, permissions);

                }

                return false;

            }

        }

        return true;

    }

    /**
     * Its onDown returns true so the detector keeps the rest of the gesture and can report a long
     * press. onLongPress drags touchedView and passes the view itself as local state, which
     * ACTION_DROP reads back. The clip data is empty because only the local state is used.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {

            return true;

        }

        @Override
        public void onLongPress(MotionEvent event) {

            super.onLongPress(event);

            ClipData dragData = ClipData.newPlainText("", "");

            View.DragShadowBuilder shadowBuilder = new ImageDragShadow(touchedView);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                touchedView.startDragAndDrop(
                        dragData,
                        shadowBuilder,
                        touchedView,
                        0);

            } else {

                touchedView.startDrag(
                        dragData,
                        shadowBuilder,
                        touchedView,
                        0);

            }

        }

    }

    /**
     * Draws the dragged image at 1.5 times its size, held by its center. Example: a 200×200 view
     * gives a 300×300 shadow touched at (150,150). If the view has been collected, the metrics are
     * left unset.
     */
    public class ImageDragShadow extends View.DragShadowBuilder {

        public final WeakReference viewRef;

        public ImageDragShadow(View view) {

            super(view);

            viewRef = new WeakReference(view);

        }

        @Override
        public void onDrawShadow(Canvas canvas) {

            canvas.scale(1.5f, 1.5f);

            super.onDrawShadow(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {

            View view = (View)viewRef.get();

            if (view != null) {

                outShadowSize.set((int)(view.getWidth() * 1.5f), (int)(view.getHeight() * 1.5f));
                outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);

            }

        }

    }

}
