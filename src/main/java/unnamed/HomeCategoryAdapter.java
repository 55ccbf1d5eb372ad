/*
 * Feeds a RecyclerView with horizontal rows of course cards grouped by category, in one of two
 * modes fixed at construction. In home mode the list may start with a premium banner and one
 * workout plan row before the categories. In reminder mode it shows only categories, and a course
 * tap chooses a course for a reminder. Callers set categories, plans and the header flag; the
 * adapter then maps each position to a view type, creates a holder pre-filled with course cells
 * for that type, and binds text, images and stars. Finished image loads call back into the
 * adapter, which rebinds every row.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.FCardView;
import jp.velberia.fitness.fitness.ui.BodyPartActivity;
import jp.velberia.fitness.fitness.ui.CourseDetailActivity;
import jp.velberia.fitness.fitness.ui.CourseListActivity;
import jp.velberia.fitness.fitness.ui.PremiumActivity;
import jp.velberia.fitness.fitness.ui.ReminderEditActivity;
import jp.velberia.fitness.fitness.ui.ReminderSelectCategoryActivity;
import jp.velberia.fitness.fitness.ui.ReminderSelectCourseActivity;
import jp.velberia.fitness.fitness.ui.WorkoutPlanActivity;

public class HomeCategoryAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener {
	public Context context;
	/**
	 * Holds CategoryItem objects in display order; in reminder mode setCategories drops the first
	 * one with id 6 before storing the list.
	 */
	public ArrayList categories;
	/**
	 * One view type per category, parallel to categories: the index itself in reminder mode and
	 * the index plus 2 in home mode. Each category row therefore gets its own holder type and is
	 * only recycled for that same category.
	 */
	public int[] viewTypes;
	public boolean reminderMode;
	/**
	 * -1 means no reminder is being edited; a course tap then opens ReminderEditActivity instead
	 * of returning a result.
	 */
	public long reminderId = -1;
	/**
	 * Stays null in reminder mode, so reads of it sit behind a reminderMode check or in branches
	 * reached only in home mode.
	 */
	public ArrayList workoutPlans;
	/**
	 * Per-category flag, parallel to categories and checked before extra course cells are added
	 * during binding; setCategories sets every entry to true.
	 */
	public boolean[] rowBuilt;
	public boolean showHeader = false;

	public HomeCategoryAdapter(Context context, boolean reminderMode) {
		this.context = context;
		this.reminderMode = reminderMode;

		categories = new ArrayList();
		if (!this.reminderMode) {
			workoutPlans = new ArrayList();
		}
	}

	@Override
	public int getItemCount() {
		if (reminderMode) {
			return categories.size();
		} else {
			return (showHeader ? 1 : 0) + (workoutPlans.size() == 0 ? 0 : 1)
					+ categories.size();
		}
	}

	// View type 0 is the premium header, 1 the workout plan row; categories use their stored types
	@Override
	public int getItemViewType(int position) {
		// Reminder mode has no extra rows, so the position indexes viewTypes directly.
		if (reminderMode) {
			return viewTypes[position];
		}
		if (showHeader) {
			if (position == 0) {
				return 0;
			}
			if (position == 1) {
				// Without plans the second slot is already the first category, so it reads
				// viewTypes[0].
				if (workoutPlans.size() == 0) {
					return viewTypes[position - 1];
				}
				return 1;
			}
		} else {
			if (position == 0) {
				if (workoutPlans.size() == 0) {
					return viewTypes[position];
				} else {
					return 1;
				}
			}
			// Rows after the plan row shift back by one. For example, with no banner and plans
			// present, position 3 reads viewTypes[2], which is 4.
			return viewTypes[workoutPlans.size() == 0 ? position
					: position - 1];
		}

		// Reached only with the banner shown and position 2 or more; it skips the banner and, when
		// plans exist, the plan row too.
		return viewTypes[workoutPlans.size() == 0 ? position - 1
				: position - 2];
	}

	/**
	 * Counts the rows placed before the first category, so adapter position minus this is the
	 * categories index. The ternary binds last, so reminder mode returns 0 without reading
	 * workoutPlans.
	 */
	public final int countHeaders() {
		return reminderMode ? 0 : (showHeader ? 1 : 0)
				+ (workoutPlans.size() == 0 ? 0 : 1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final CategoryItem category;
		int loadCount;
		// Here the view type is the category index, so the holder is sized for that category: one
		// cell for id 6, otherwise as many cells as courses up to five. Only index 0 is flagged as
		// the top card.
		if (reminderMode) {
			category = (CategoryItem) categories.get(viewType);

			loadCount = category.id == 6 ? 1
					: category.courses.size() > 5 ? 5 : category.courses.size();
			return new CategoryHolder(LayoutInflater.from(parent.getContext())
					.inflate(LayoutRes.item_category_list, parent, false),
					loadCount, viewType == 0 ? true : false);
		}
		if (viewType == 0) {

			return new PremiumHeaderHolder(LayoutInflater.from(context).inflate(
					LayoutRes.item_premium_header_new, parent, false));

		} else if (viewType == 1) {

			// The plan row is created with one cell per plan currently held.
			return new WorkoutPlanHolder(LayoutInflater.from(context).inflate(
					LayoutRes.item_category_list, parent, false), workoutPlans.size());

		} else {

			// Home-mode category types start at 2, hence the subtraction. The top-margin flag is
			// set only for the first category when no plan row sits above it.
			category = (CategoryItem) categories.get(viewType - 2);
			loadCount = category.id == 6 ? 1 : category.courses.size() > 5 ? 5
					: category.courses.size();
			return new CategoryHolder(LayoutInflater.from(context).inflate(
					LayoutRes.item_category_list, parent, false), loadCount, viewType == 2 && workoutPlans.size() == 0);

		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int originPos) {
		int i;
		int offset;
		if (holder instanceof CategoryHolder) {
			CategoryHolder categoryHolder;
			int position;
			final CategoryItem category;
			categoryHolder = (CategoryHolder) holder;
			// Skips the banner and plan rows to turn the adapter position into a categories index.
			position = originPos - countHeaders();
			category = (CategoryItem) categories.get(position);
			categoryHolder.nameView.setText(category.name);
			ImageView imageView;
			// A category with id 6 shows only its banner, placed in the first cell after the
			// spacer, and returns before the course cells and stars. The holder's reused
			// DownloadItem gets its url, name and local path rewritten on every bind.
			if (category.id == 6) {
				imageView = (ImageView) categoryHolder.coursesLayout
						.getChildAt(1).findViewById(ViewIds.course_image);
				categoryHolder.imageRequest.url = category.banner;
				categoryHolder.imageRequest.parseNameFromUrl();
				categoryHolder.imageRequest.localPath = FileUtils.getImageDir()
						+ categoryHolder.imageRequest.getFullName();
				ImageManager.loadTaskWithFlags((Activity) context, imageView,
						categoryHolder.imageRequest, DrawableRes.default_image,
						1);
				return;
			}

			int loadCount = category.courses.size() > 5 ? 5
					: category.courses.size();
			int childCount = categoryHolder.coursesLayout.getChildCount();

			// Child 0 of coursesLayout is the spacer, so childCount - 1 is the number of course
			// cells, and any missing cells are appended. For example, 4 children (3 cells) and 5
			// courses add 5 - 4 + 1 = 2 cells.
			if (rowBuilt[position] && loadCount > childCount - 1) {
				rowBuilt[position] = false;

				for (i = 0; i != loadCount - childCount + 1; i++) {
					categoryHolder.coursesLayout
							.addView(LayoutInflater.from(context).inflate(
									LayoutRes.item_category_course, null));
				}
				rowBuilt[position] = true;
			}

			// Course i goes into child i + 1 because of the leading spacer; a missing child is
			// skipped.
			for (i = 0; i != loadCount; i++) {

				final CourseItem course = (CourseItem) category.courses.get(i);
				// row and cell are captured only for the analytics label, and row is the adapter
				// position minus one, not the category index.
				final int row = originPos - 1;
				final int cell = i;

				View courseItem = categoryHolder.coursesLayout
						.getChildAt(i + 1);
				if (courseItem != null) {
					imageView = (ImageView) courseItem
							.findViewById(ViewIds.course_image);
					final TextView nameView = courseItem.findViewById(ViewIds.course_name);
					final TextView timeView = (TextView) courseItem
							.findViewById(ViewIds.course_time);
					final LinearLayout difficultyLayout = (LinearLayout) courseItem
							.findViewById(ViewIds.difficulty_layout);

					// Passing this as listener makes a finished download call onImageRefreshed,
					// which rebinds the whole list.
					ImageManager.loadTaskWithListener((Activity) context, imageView,
							course.download, DrawableRes.default_image,
							1, this);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// In reminder mode a tap picks the course. With no reminder id it
							// opens ReminderEditActivity for a result; otherwise it hands
							// course_id back to the calling screen and closes it.
							if (isReminderMode()) {
								Activity activity = (Activity) getContext();
								if (getReminderId() == -1) {
									Intent intent = new Intent(activity,
											ReminderEditActivity.class);
									intent.putExtra("course_id", course.id);
									activity.startActivityForResult(intent, 0);
								} else {
									Intent intent = new Intent();
									intent.putExtra("course_id", course.id);
									activity.setResult(-1, intent);
									activity.finish();
								}
							} else {
								// Home mode opens the course detail screen, then logs the tap with
								// its row, cell and course id.
								Intent intent = new Intent(getContext(),
										CourseDetailActivity.class);
								intent.putExtra("course_id", course.id);
								intent.putExtra("course_name", course.name);
								getContext().startActivity(intent);

								String positionName = "coursepostion seciton"
										+ row + " cell" + cell + " courseId"
										+ course.id + " button pressed";
								((BaseApplication) ((Activity) getContext())
										.getApplication()).sessionTracker
										.trackEvent("course", positionName);
							}
						}
					});
					nameView.setText(course.name);
					// The shown time is firstSectionTime divided by 60 and rounded up, so 90
					// becomes 2.
					timeView.setText(getContext()
							.getString(StringResourceIds.course_card_time,
									String.valueOf((int) Math
											.ceil(course.firstSectionTime / 60.0f))));
					int difficulty = course.stars;

					// One star per two difficulty levels, rounded up
					offset = (difficulty + (difficulty % 2)) / 2;
					// Child 0 of difficultyLayout is kept and the rest are stars. When the layout
					// holds more than child 0 and already has offset stars, rebuilding is skipped.
					if (difficultyLayout.getChildCount() != 1
							&& difficultyLayout.getChildCount() - 1 == offset) {
						continue;
					}
					int childIndex = difficultyLayout.getChildCount();
					// Removes stars from the end down to index 1, keeping child 0.
					if (childIndex > 1) {
						for (childIndex = difficultyLayout.getChildCount() - 1; childIndex != 0; childIndex--) {
							difficultyLayout.removeViewAt(childIndex);
						}
					}
					// For example, difficulty 5 gives 3 stars with the last drawn as star_h
					// because 5 is odd, and difficulty 4 gives 2 full stars.
					ImageView[] stars = new ImageView[offset];
					for (int j = 0; j != stars.length; j++) {
						difficultyLayout.addView(stars[j] = new ImageView(
								context));
						// addView has given the star default LinearLayout params, which the cast
						// relies on; only the height is replaced with course_star_size.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stars[j]
								.getLayoutParams();
						params.height = (int) context.getResources()
								.getDimension(DimensionIds.course_star_size);
						stars[j].setLayoutParams(params);

						ImageManager.loadPlaceholder(context, stars[j],
								j == stars.length - 1
										&& course.stars % 2 != 0 ? DrawableRes.star_h
										: DrawableRes.star, false);
					}
				}
			}

		} else if (holder instanceof WorkoutPlanHolder) {
			WorkoutPlanHolder planHolder = (WorkoutPlanHolder) holder;

			planHolder.titleView.setText(context
					.getString(StringResourceIds.workout_plan));
			int loadCount;
			// Rebuilds the row as a spacer followed by one cell per plan whenever the plan count
			// differs from the child count, which includes the spacer.
			if (workoutPlans.size() != planHolder.coursesLayout
					.getChildCount()) {
				planHolder.coursesLayout.removeAllViews();
				View spacer = new View(context);
				planHolder.coursesLayout.addView(spacer);
				LinearLayout.LayoutParams resources = (LinearLayout.LayoutParams) spacer
						.getLayoutParams();
				resources.width = (int) context.getResources()
						.getDimension(DimensionIds.course_image_margin);
				spacer.setLayoutParams(resources);

				for (loadCount = 0; loadCount != workoutPlans.size(); loadCount++) {
					planHolder.coursesLayout
							.addView(LayoutInflater.from(context).inflate(
									LayoutRes.item_category_course, null));
				}
			}
			// Plan i fills child i + 1 after the spacer. A new DownloadItem is built per plan on
			// every bind, with its local path set to the image directory plus the name parsed from
			// groupImage.
			for (i = 0; i != workoutPlans.size(); i++) {

				final CourseGroup plan = (CourseGroup) workoutPlans.get(i);
				View head = planHolder.coursesLayout
						.getChildAt(i + 1);

				ImageView imageView = (ImageView) head
						.findViewById(ViewIds.course_image);
				final TextView nameView = (TextView) head
						.findViewById(ViewIds.course_name);
				final TextView difficultyView = head.findViewById(ViewIds.course_difficulty);

				difficultyView.setVisibility(View.GONE);

				DownloadItem request = new DownloadItem();
				request.type = 3;
				request.url = plan.groupImage;
				request.parseNameFromUrl();
				request.localPath = FileUtils.getImageDir()
						+ request.getFullName();

				ImageManager.loadTaskWithListener((Activity) context,
						imageView, request, DrawableRes.default_image,
						1, this);

				final int planCount = i;
				// Opens the plan screen with the plan's id and name, then logs the plan's index in
				// the row.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								WorkoutPlanActivity.class);
						intent.putExtra("str_plan_id", plan.planId);
						intent.putExtra("str_plan_name", plan.groupName);
						getContext().startActivity(intent);

						String positionName = "planposition"
								+ String.valueOf(planCount)
								+ " workoutplan planId" + plan.planId
								+ " button pressed";
						((BaseApplication) ((Activity) getContext())
								.getApplication()).sessionTracker
								.trackEvent("Home", positionName);
					}
				});
				nameView.setText(plan.groupName);
			}

		}
	}

	@Override
	public void onImageRefreshed(String local) {
		notifyDataSetChanged();
	}

	/**
	 * Only stores the flag and does not notify. Holders already created keep the top margin their
	 * constructors chose from it.
	 */
	public void setShowHeader(boolean flag) {
		showHeader = flag;
	}

	public void setReminderId(long id) {
		reminderId = id;
	}

	private long getReminderId() {
		return reminderId;
	}

	private Context getContext() {
		return context;
	}

	private boolean isReminderMode() {
		return reminderMode;
	}

	private ArrayList getCategories() {
		return categories;
	}

	/**
	 * In reminder mode this removes the first id-6 category from the passed list itself before
	 * keeping that list. It rebuilds viewTypes and rowBuilt for the new size but does not notify
	 * the adapter.
	 */
	public void setCategories(ArrayList categories1) {
		int i;
		if (reminderMode) {
			for (i = 0; i < categories1.size(); i++) {
				if (((CategoryItem) categories1.get(i)).id == 6) {
					categories1.remove(i);
					break;
				}
			}

			categories = categories1;

			viewTypes = new int[categories.size()];
			rowBuilt = new boolean[this.categories.size()];
			for (i = 0; i != viewTypes.length; i++) {
				viewTypes[i] = i;
				rowBuilt[i] = true;
			}

		} else {

			categories = categories1;

			viewTypes = new int[categories.size()];
			rowBuilt = new boolean[this.categories.size()];
			// Types 0 and 1 are reserved for the premium header and the workout plan row
			for (i = 0; i != viewTypes.length; i++) {
				viewTypes[i] = i + 2;
				rowBuilt[i] = true;
			}
		}
	}

	/**
	 * Keeps the given list without notifying; the plan row appears only while the list is
	 * non-empty.
	 */
	public void setWorkoutPlans(ArrayList plans) {
		workoutPlans = plans;
	}

	/**
	 * A category's row holds a title and coursesLayout, which has a spacer at index 0 followed by
	 * course cells; tapping the card or the course strip opens the category.
	 */
	public class CategoryHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public FCardView cardView;
		public TextView nameView;
		public LinearLayout coursesLayout;
		public DownloadItem imageRequest;

		/**
		 * Inflates loadCount course cells up front; binding may append more but never removes any.
		 * When isheader is set and no banner is shown, this card is the top row and gets
		 * card_view_margin as its top margin.
		 */
		public CategoryHolder(View itemView, int loadCount, boolean isheader) {
			super(itemView);
			cardView = (FCardView) itemView.findViewById(ViewIds.cv_category);
			nameView = (TextView) itemView
					.findViewById(ViewIds.tv_category_name);
			coursesLayout = (LinearLayout) itemView
					.findViewById(ViewIds.ll_courses);

			cardView.setOnClickListener(this);
			coursesLayout.setOnClickListener(this);

			imageRequest = new DownloadItem();
			imageRequest.type = 3;
			// The spacer's width, course_image_margin, indents the first cell, and the binding
			// code counts it as child 0.
			View view = new View(getContext());
			coursesLayout.addView(view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			params.width = (int) getContext().getResources().getDimension(
					DimensionIds.course_image_margin);
			view.setLayoutParams(params);
			int i;

			for (i = 0; i != loadCount; i++) {
				coursesLayout.addView(LayoutInflater.from(getContext()).inflate(
						LayoutRes.item_category_course, null));
			}
			if (isheader && !HomeCategoryAdapter.this.showHeader) {
				RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) cardView
						.getLayoutParams();
				int i2 = (int) HomeCategoryAdapter.this.getContext()
						.getResources()
						.getDimension(DimensionIds.card_view_margin);
				params2.setMargins(params2.leftMargin, i2, params2.rightMargin,
						params2.bottomMargin);
				cardView.setLayoutParams(params2);
			}
		}

		@Override
		public void onClick(View v) {
			int id;
			final int position;
			final CategoryItem category;

			id = v.getId();

			// Both cv_category and ll_courses route here; taps on any other id are ignored.
			if (id != ViewIds.cv_category && id != ViewIds.ll_courses) {
				return;
			}

			// Reminder mode has no header rows, so the adapter position is the category index. The
			// context must be a ReminderSelectCategoryActivity, since it is cast to one to start
			// the course picker.
			if (HomeCategoryAdapter.this.isReminderMode()) {
				category = (CategoryItem) HomeCategoryAdapter.this
						.getCategories().get(getAdapterPosition());
				Intent intent = new Intent(getContext(),
						ReminderSelectCourseActivity.class);
				intent.putExtra("reminder_id",
						HomeCategoryAdapter.this.getReminderId());
				intent.putExtra("category_id", category.id);
				intent.putExtra("category_name", category.name);
				((ReminderSelectCategoryActivity) getContext())
						.startActivityForResult(intent, 0);

			} else {

				// getAdapterPosition returns -1 for a holder without a position, which stays
				// negative here, so the tap is ignored.
				position = getAdapterPosition() - countHeaders();
				if (position >= 0) {
					category = (CategoryItem) HomeCategoryAdapter.this
							.getCategories().get(position);

					Intent intentSelect;
					// A category with id 6 opens BodyPartActivity titled with its name; any other
					// category opens its course list.
					if (category.id == 6) {
						intentSelect = new Intent(getContext(),
								BodyPartActivity.class);
						intentSelect
								.putExtra("toolbar_title", category.name);
					} else {

						intentSelect = new Intent(getContext(),
								CourseListActivity.class);
						intentSelect.putExtra("str_category_id", category.id);
						intentSelect.putExtra("str_category_name", category.name);

					}

					getContext().startActivity(intentSelect);
					String positionName = "postion"
							+ String.valueOf(getAdapterPosition() - 1) + " "
							+ category.name + " button pressed";
					((BaseApplication) ((Activity) getContext())
							.getApplication()).sessionTracker.trackEvent("Home",
							positionName);

				}
			}
		}
	}

	public class PremiumHeaderHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		public PremiumHeaderHolder(View itemView) {
			super(itemView);

			View layout = itemView.findViewById(ViewIds.premium_layout);
			layout.setOnClickListener(this);
			ViewGroup.LayoutParams param = layout.getLayoutParams();
			// Banner height scales with screen width at 144/1080, so a 1080 px wide screen gives
			// 144 px and a 720 px one gives 96 px.
			param.height = NetworkUtils.getScreenWidth(getContext()) * 144 / 1080;
			layout.setLayoutParams(param);

		}

		@Override
		public void onClick(View v) {
			if (v.getId() == ViewIds.premium_layout) {
				getContext().startActivity(
						new Intent(getContext(), PremiumActivity.class));
				((BaseApplication) ((Activity) getContext()).getApplication()).sessionTracker
						.trackEvent("home", "premium go_plan_detail");
			}
		}

	}

	public class WorkoutPlanHolder extends RecyclerView.ViewHolder {

		public TextView titleView;
		public LinearLayout coursesLayout;
		public FCardView cardView;

		public WorkoutPlanHolder(View itemView, int loaCategories) {
			super(itemView);

			titleView = (TextView) itemView
					.findViewById(ViewIds.tv_category_name);
			coursesLayout = (LinearLayout) itemView
					.findViewById(ViewIds.ll_courses);

			// Hides load_more and clears the card's touch listener for the plan row.
			itemView.findViewById(ViewIds.load_more).setVisibility(View.GONE);
			cardView = (FCardView) itemView.findViewById(ViewIds.cv_category);
			cardView.setOnTouchListener(null);
			// With no banner the plan row is the first row, so it gets the top margin.
			if (!showHeader) {
				RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) cardView
						.getLayoutParams();
				int i2 = (int) getContext().getResources().getDimension(
						DimensionIds.card_view_margin);
				params2.setMargins(params2.leftMargin, i2, params2.rightMargin,
						params2.bottomMargin);
				cardView.setLayoutParams(params2);
			}

			View view = new View(getContext());
			coursesLayout.addView(view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			params.width = (int) getContext().getResources().getDimension(
					DimensionIds.course_image_margin);
			view.setLayoutParams(params);

			for (int i = 0; i != loaCategories; i++) {
				coursesLayout.addView(LayoutInflater.from(getContext()).inflate(
						LayoutRes.item_category_course, null));
			}
		}

	}

}
