/*
 * Backs a vertically scrolling workout screen as a RecyclerView adapter with one card per visible
 * section: step and time statistics, a paging banner carousel, an event banner, course rankings,
 * liked courses, recommended courses and a home card. The section order comes from a JSON type
 * list or a default order, and the setters show or hide each section from its data. getItemCount,
 * getItemViewType and onCreateViewHolder all read the positive entries of that order, and the bind
 * step fills each holder from the adapter's fields. During binding the adapter records one view
 * per section, and showTutorial later uses those views to build a guided tour over the first
 * sections.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.AimView;
import jp.velberia.fitness.fitness.lib.fview.DotView;
import jp.velberia.fitness.fitness.lib.fview.FCardView;
import jp.velberia.fitness.fitness.ui.AimActivity;
import jp.velberia.fitness.fitness.ui.CourseDetailActivity;
import jp.velberia.fitness.fitness.ui.CourseListActivity;
import jp.velberia.fitness.fitness.ui.ExerciseLogActivity;
import jp.velberia.fitness.fitness.ui.HomeActivity;
import jp.velberia.fitness.fitness.ui.MyListActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import jp.velberia.fitness.fitness.ui.StepCountActivity;
import jp.velberia.fitness.fitness.ui.StepDetailActivity;

/**
 * Implements the image-refresh and tour listener callbacks so that finished image loads rebind the
 * list and a closed tour ends the tutorial. Holders are inner classes because they read and change
 * adapter fields such as banners, banner and freeRanking.
 */
public class WorkoutAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener, ContentListener {
    /**
     * Each WORKOUT_ constant is the negative of the ITEM_ type it stands for (-2 and 2, -3 and 3,
     * and so on), so those sections start hidden in itemTypes until a setter enables them.
     */
    private static final int WORKOUT_BANNER_RECOMMEND = -2;
    private static final int WORKOUT_BANNER_EVENT = -3;
    private static final int WORKOUT_COURSE_RANKING = -4;
    private static final int WORKOUT_COURSE_FAVORITES = -5;
    private static final int WORKOUT_RECOMMEND_COURSE = -6;
    /**
     * Positive, unlike the other WORKOUT_ values, so this section is visible from the start; its
     * view type 7 has no branch in onCreateViewHolder and falls through to the home card.
     */
    private static final int WORKOUT_MORE_COURSE = 7;
    /**
     * Compared against raw indexes into itemTypes, hidden entries included, not against adapter
     * positions.
     */
    private static final int FIXED_SECTION_COUNT = 3;
    /**
     * ITEM_ values double as RecyclerView view types and as keys in tutorialViews.
     */
    private static final int ITEM_STEP_COUNT = 1;
    private static final int ITEM_WORKOUT_BANNER = 2;
    private static final int ITEM_EVENT_BANNER = 3;
    private static final int ITEM_COURSE_RANKING = 4;  //ランキング
    private static final int ITEM_LIKE_COURSES = 5;  //お気に入り
    private static final int ITEM_RECOMMEND_COURSES = 6;  //おすすめ

    private Context context;
    private Handler handler;
    private boolean stepCountEnabled = false;

    // Section order; a negative value marks a hidden section of that type
    private int[] itemTypes;
    /**
     * Second values. Each figure is a base value from setStepValues plus an extra from
     * setStepCounts, and the two are summed when bound.
     */
    private int totalTime = 0;
    private int totalTimeExtra = 0;
    private int todayTime = 0;
    private int todayTimeExtra = 0;
    /**
     * Set by setStepCounts and shown only while step counting is enabled.
     */
    private int todaySteps = 0;
    /**
     * Summed with stepProgressExtra to give the progress of the aim bar.
     */
    private int stepProgressBase = 0;
    private int stepProgressExtra = 0;
    /**
     * Zero means no aim is set, and onBindViewHolder then falls back to a bar maximum of 380 and a
     * different action icon.
     */
    private int aimValue = 0;
    /**
     * Holds at most three courses; setLikeCourses cuts longer lists and sets likeMoreVisible
     * instead.
     */
    private ArrayList<CourseItem> likeCourses;
    private ArrayList<CourseItem> recommendCourses;
    /**
     * Event banner data. It may be null only while the event section is disabled, because binding
     * reads banner.image without a check.
     */
    private BannerItem banner;
    private ArrayList<BannerItem> banners;
    /**
     * Read at indexes 0 to 2 for the paid view and 3 to 5 for the free view, so when the section
     * is visible it needs six entries to show both.
     */
    private RankingCourse rankings[];
    /**
     * Keyed by ITEM_ type. Each bind replaces the entry with the header view of the holder just
     * bound, so it holds the latest bound view per section.
     */
    private SparseArray<View> tutorialViews;
    /**
     * True when the last list passed to setLikeCourses had more than three items; it controls the
     * "see more" link.
     */
    private boolean likeMoreVisible = false;
    private boolean recommendMoreVisible = false;
    /**
     * Chooses the free ranking (true) or the paid ranking (false). It is shared by every ranking
     * holder and changed only by RankingViewHolder clicks.
     */
    private boolean freeRanking = false;
    /**
     * showTutorial does nothing unless this is set; onRemoved clears it once the tour ends.
     */
    private boolean tutorialPending = false;

    /**
     * Builds the section order from typeString. Null or empty input gives the default order with
     * only the statistics and more-course sections visible.
     */
    public WorkoutAdapter(Context context1, Handler handler1, String typeString) {
        context = context1;
        handler = handler1;
        banners = new ArrayList<>();
        likeCourses = new ArrayList<>();
        recommendCourses = new ArrayList<>();
        tutorialViews = new SparseArray<>();

        // TextUtils.isEmpty treats null and "" alike, so both select the default order.
        if (TextUtils.isEmpty(typeString)) {
            itemTypes = new int[]{ITEM_STEP_COUNT, WORKOUT_BANNER_RECOMMEND, WORKOUT_BANNER_EVENT, WORKOUT_COURSE_RANKING, WORKOUT_COURSE_FAVORITES, WORKOUT_RECOMMEND_COURSE, WORKOUT_MORE_COURSE};
        } else {
            // Each JSON string maps to one type, and the array keeps the JSON order. Example:
            // ["banner_recommend","workout_statistics"] gives {-2, 1}, so statistics comes first
            // and banners wait for setBanners.
            JsonArray jsonArray = JsonParser.parseArray(typeString);
            itemTypes = new int[jsonArray.size()];
            for (int index = 0; index != jsonArray.size(); index++) {
                // An unrecognised string leaves its slot at 0, which is never positive, so that
                // slot is never shown and setItemEnabled cannot match it.
                switch (jsonArray.getString(index)) {
                case "workout_statistics":
                    itemTypes[index] = ITEM_STEP_COUNT;
                    break;
                case "banner_recommend":
                    itemTypes[index] = WORKOUT_BANNER_RECOMMEND;
                    break;
                case "banner_event":
                    itemTypes[index] = WORKOUT_BANNER_EVENT;
                    break;
                case "course_ranking":
                    itemTypes[index] = WORKOUT_COURSE_RANKING;
                    break;
                case "course_favorites":
                    itemTypes[index] = WORKOUT_COURSE_FAVORITES;
                    break;
                case "recommend_course":
                    itemTypes[index] = WORKOUT_RECOMMEND_COURSE;
                    break;
                case "more_course":
                    itemTypes[index] = WORKOUT_MORE_COURSE;
                    break;
                }
            }
        }
    }

    /**
     * Marks whether a later showTutorial call should build the tour.
     */
    public void setTutorialPending(boolean value) {
        tutorialPending = value;
    }

    /**
     * Stores the extra amounts that are added to the base values from setStepValues; todaySteps is
     * replaced outright, not summed.
     */
    public void setStepCounts(int extraTotalSec, int extraTodaySec, int extraSteps, int extraProgress) {
        totalTimeExtra = extraTotalSec;
        todayTimeExtra = extraTodaySec;
        todaySteps = extraSteps;
        stepProgressExtra = extraProgress;
    }

    /**
     * Turns the first entry whose absolute value equals type positive (shown) or negative (hidden)
     * and keeps its place in the order. A type not in the array is ignored. Callers must call
     * notifyDataSetChanged themselves, as only the cancel click does here.
     */
    public final void setItemEnabled(int type, boolean flag) {
        for (int index = 0; index != itemTypes.length; index++) {
            if (Math.abs(itemTypes[index]) == type) {
                itemTypes[index] = flag ? type : -type;
                return;
            }
        }
    }

    public boolean isStepCountEnabled() {
        return stepCountEnabled;
    }

    /**
     * True for the first three slots of itemTypes; showTutorial uses it to limit tour pages to
     * those slots.
     */
    public final boolean isFixedSection(int index) {
        return index < FIXED_SECTION_COUNT;
    }

    /**
     * Keeps the list by reference and shows the carousel section only when it has at least one
     * banner; a null list would throw on size().
     */
    public void setBanners(ArrayList<BannerItem> data) {
        banners = data;
        setItemEnabled(ITEM_WORKOUT_BANNER, banners.size() != 0);
    }

    /**
     * Shows the event section only when there is a banner with a non-empty image, which is what
     * the event bind needs.
     */
    public void setBannerData(BannerItem item) {
        banner = item;
        setItemEnabled(ITEM_EVENT_BANNER, banner != null && !TextUtils.isEmpty(banner.image));
    }

    /**
     * Base values; the display adds the extras from setStepCounts to them.
     */
    public void setStepValues(int total, int today, int todayProgress, int aim) {
        totalTime = total;
        todayTime = today;
        stepProgressBase = todayProgress;
        aimValue = aim;
    }

    public void setStepCountEnabled(boolean enabled) {
        stepCountEnabled = enabled;
    }

    /**
     * Copies at most three courses into the adapter's own list, so later changes to data do not
     * reach the adapter. Example: five courses keep the first three and show "see more"; zero
     * courses hide the section.
     */
    public void setLikeCourses(ArrayList<CourseItem> data) {
        likeMoreVisible = data.size() > 3;
        likeCourses.clear();
        if (likeMoreVisible) {
            // Safe to index 0 to 2 here because likeMoreVisible means data has more than three
            // items.
            for (int index = 0; index != 3; index++) {
                likeCourses.add(data.get(index));
            }
        } else {
            likeCourses.addAll(data);
        }
        setItemEnabled(ITEM_LIKE_COURSES, likeCourses.size() != 0);
    }

    /**
     * Ignores the call while UserProfile.isPremiumRequired is true, leaving both rankings and the
     * section state as they were. Otherwise a null array hides the section and a non-null one
     * shows it.
     */
    public void setRankings(RankingCourse ranks[]) {
        if (UserProfile.isPremiumRequired(context)) {
        } else {
            rankings = ranks;
            setItemEnabled(ITEM_COURSE_RANKING, rankings != null);
        }
    }

    /**
     * Same three-item cap and "see more" rule as setLikeCourses, applied to the recommended list.
     */
    public void setRecommendCourses(ArrayList<CourseItem> data) {
        recommendMoreVisible = data.size() > 3;
        recommendCourses.clear();
        if (recommendMoreVisible) {
            for (int index = 0; index != 3; index++) {
                recommendCourses.add(data.get(index));
            }
        } else {
            recommendCourses.addAll(data);
        }
        setItemEnabled(ITEM_RECOMMEND_COURSES, recommendCourses.size() != 0);
    }

    /**
     * Rebinds every section after any image finishes loading; both image loads in onBindViewHolder
     * pass this adapter as the listener.
     */
    @Override
    public void onImageRefreshed(String path) {
        notifyDataSetChanged();
    }

    /**
     * Called when the tour is dismissed. It clears the tutorial state and hands control back to
     * the hosting activity.
     */
    @Override
    public void onRemoved(AccountEvent event) {
        // Clearing tutorialViews means showTutorial returns at once until new binds fill it again.
        tutorialPending = false;
        tutorialViews.clear();
        ((StartActivity) context).finishTutorial();
    }

    @Override
    public void onShowed(AccountEvent event) {
    }

    @Override
    public int getItemCount() {
        // The count must equal the number of positive entries in itemTypes, because
        // getItemViewType indexes that filtered list by position, so the positive entries are
        // counted directly. Example: with the default order, two banners, an event banner with an
        // image, no liked courses, four recommended courses and no rankings gives 5.
        int count = 0;
        for (int type : itemTypes) {
            if (type > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps an adapter position to the position-th positive entry of itemTypes, so it agrees with
     * getItemCount. Example: {1, -2, 3, 7} gives types 1, 3, 7 for positions 0, 1, 2.
     */
    @Override
    public int getItemViewType(int position) {
        // The filtered list is rebuilt on every call, so a change from setItemEnabled takes effect
        // at once.
        ArrayList<Integer> list = new ArrayList<>();
        for (int index = 0; index != itemTypes.length; index++) {
            if (itemTypes[index] > 0) {
                list.add(itemTypes[index]);
            }
        }
        return list.get(position);
    }

    /**
     * Picks the branch from the holder's class, which onCreateViewHolder chose from the view type.
     * Each branch fills its views from adapter fields, and most branches record a tutorial anchor.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StepCountViewHolder) {
            StepCountViewHolder stepCountViewHolder = (StepCountViewHolder) holder;

            // The step action icon shows only while step counting is off, inviting the user to
            // turn it on.
            stepCountViewHolder.stepActionView.setVisibility(stepCountEnabled ? View.GONE : View.VISIBLE);

            // Float division then ceiling gives whole hours rounded up. Example: 3000 + 2400 =
            // 5400 s becomes 1.5, shown as 2; 0 s stays 0.
            stepCountViewHolder.totalTimeView.setText(String.valueOf((int) Math.ceil((float) (totalTime + totalTimeExtra) / 3600)));
            // Minutes rounded up the same way. Example: 61 s becomes 1.016…, shown as 2.
            stepCountViewHolder.todayTimeView.setText(String.valueOf((int) Math.ceil((float) (todayTime + todayTimeExtra) / 60)));
            // Step count with thousands separators while counting is on, otherwise a placeholder
            // string.
            stepCountViewHolder.todayStepView.setText(stepCountEnabled ? LabelTables.formatWithCommas(todaySteps) : context.getString(StringResourceIds.workout_null_step));

            // With no aim set the bar still gets a maximum of 380, so progress can be drawn
            // without dividing by zero.
            stepCountViewHolder.aimView.setMax(aimValue == 0 ? 380 : aimValue);
            stepCountViewHolder.aimView.setProgress(stepProgressBase + stepProgressExtra);

            // The action icon shows whether an aim is set (aimValue nonzero) or not.
            ImageManager.loadPlaceholder(context, stepCountViewHolder.calorieActionView, aimValue == 0 ? DrawableRes.bmark : DrawableRes.gear, false);

            // The statistics layout is recorded as the tour anchor for this section.
            tutorialViews.put(ITEM_STEP_COUNT, stepCountViewHolder.stepCountLayout);
        } else if (holder instanceof BannerViewHolder) {
            final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // The first card in the list gets a top margin of workout_margin, keeping the other
            // margins, so it does not touch the top edge.
            if (position == 0) {
                RecyclerView.LayoutParams cardViewLayoutParams = (RecyclerView.LayoutParams) bannerViewHolder.cardView.getLayoutParams();
                cardViewLayoutParams.setMargins(cardViewLayoutParams.leftMargin, (int) context.getResources().getDimension(DimensionIds.workout_margin), cardViewLayoutParams.rightMargin, cardViewLayoutParams.bottomMargin);
                bannerViewHolder.cardView.setLayoutParams(cardViewLayoutParams);
            }

            // Reuses the holder's pager adapter when its page count equals the banner count,
            // swapping data in place so the current page stays. Otherwise a new adapter is built
            // and the dots restart at 0.
            if (bannerViewHolder.bannerAdapter != null && bannerViewHolder.bannerAdapter.getCount() == banners.size()) {
                bannerViewHolder.bannerAdapter.setData(banners);
                bannerViewHolder.bannerAdapter.notifyDataSetChanged();
                bannerViewHolder.dotView.setCount(banners.size());
            } else {
                bannerViewHolder.bannerAdapter = new BannerPagerAdapter((Activity) context, banners);
                bannerViewHolder.pager.setAdapter(bannerViewHolder.bannerAdapter);
                bannerViewHolder.dotView.setCount(banners.size());
                bannerViewHolder.dotView.setPosition(0);
            }
            // Dots are hidden for an empty list; otherwise they are resized and moved to the
            // current page.
            if (banners.size() <= 0) {
                bannerViewHolder.dotView.setVisibility(View.GONE);
            } else {
                bannerViewHolder.dotView.setVisibility(View.VISIBLE);
                bannerViewHolder.updateDots();
            }
            // The carousel title is the tour anchor for this section.
            tutorialViews.put(ITEM_WORKOUT_BANNER, bannerViewHolder.titleView);
        } else if (holder instanceof EventViewHolder) {
            EventViewHolder eventViewHolder = (EventViewHolder) holder;
            if (position == 0) {
                RecyclerView.LayoutParams cardViewLayoutParams = (RecyclerView.LayoutParams) eventViewHolder.eventCard.getLayoutParams();
                cardViewLayoutParams.setMargins(cardViewLayoutParams.leftMargin, (int) context.getResources().getDimension(DimensionIds.workout_margin), cardViewLayoutParams.rightMargin, cardViewLayoutParams.bottomMargin);
                eventViewHolder.eventCard.setLayoutParams(cardViewLayoutParams);
            }

            // Reads banner.image without a null check. This is only reached while the event
            // section is enabled, which setBannerData and the cancel click tie to a non-null
            // banner.
            final DownloadItem image = new DownloadItem(banner.image, true);
            ImageManager.loadTaskWithListener((Activity) context, eventViewHolder.eventImage, image, DrawableRes.default_image, 1, this);
        } else if (holder instanceof LikeViewHolder) {
            LikeViewHolder likeViewHolder = (LikeViewHolder) holder;
            if (position == 0) {
                RecyclerView.LayoutParams cardViewLayoutParams = (RecyclerView.LayoutParams) likeViewHolder.likeCard.getLayoutParams();
                cardViewLayoutParams.setMargins(cardViewLayoutParams.leftMargin, (int) context.getResources().getDimension(DimensionIds.workout_margin), cardViewLayoutParams.rightMargin, cardViewLayoutParams.bottomMargin);
                likeViewHolder.likeCard.setLayoutParams(cardViewLayoutParams);
            }
            // "See more" appears only when setLikeCourses dropped courses past the third.
            likeViewHolder.seeMoreView.setVisibility(likeMoreVisible ? View.VISIBLE : View.GONE);

            // Rows in likeList are reused across binds. Missing ones are inflated and extra ones
            // removed, so the child count equals likeCourses.size() before rows are filled by
            // index.
            final int numForLike = likeViewHolder.likeList.getChildCount();
            if (likeCourses.size() > numForLike) {
                int numToAdd = likeCourses.size() - numForLike;
                for (int index = 0; index != numToAdd; index++) {
                    View v = LayoutInflater.from(context).inflate(LayoutRes.item_like_course, null);
                    likeViewHolder.likeList.addView(v);
                }
            } else if (likeCourses.size() < numForLike) {
                // Removal goes from the last child down, so the remaining indexes do not shift.
                // Example: 3 children and 1 course remove index 2, then index 1.
                for (int index = numForLike - 1; index >= likeCourses.size(); index--) {
                    likeViewHolder.likeList.removeViewAt(index);
                }
            }

            // Fills each row by index. The listener captures the course and its index for the
            // detail screen and the tracking label.
            for (int index = 0; index != likeCourses.size(); index++) {
                final int courseIndex = index;
                final CourseItem course = likeCourses.get(index);

                View v = likeViewHolder.likeList.getChildAt(index);
                RelativeLayout likeLayout = (RelativeLayout) v.findViewById(ViewIds.like_layout);
                // A new listener replaces the old one on each bind, so a reused row always opens
                // its current course.
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CourseDetailActivity.class);
                        intent.putExtra("course_id", course.id);
                        intent.putExtra("course_name", course.name);
                        context.startActivity(intent);
                        ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "courseId" + course.id + " position" + courseIndex + " mylist clicked");
                    }

                });

                TextView categoryTextView = (TextView) v.findViewById(ViewIds.category_text);
                TextView courseTextView = (TextView) v.findViewById(ViewIds.course_text);
                TextView tag1TextView = (TextView) v.findViewById(ViewIds.tag1);
                TextView tag2TextView = (TextView) v.findViewById(ViewIds.tag2);

                categoryTextView.setText(course.primaryCategoryName);
                courseTextView.setText(course.name);

                // First-section duration in minutes, rounded up. Example: 90 s becomes 1.5, shown
                // as 2.
                tag1TextView.setText(context.getString(StringResourceIds.course_card_time, String.valueOf((int) Math.ceil((float) course.firstSectionTime / 60))));
                tag2TextView.setText(context.getString(StringResourceIds.course_card_calorie, String.valueOf(course.firstSectionCalorie)));
            }
            tutorialViews.put(ITEM_LIKE_COURSES, likeViewHolder.likeTitle);
        } else if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            if (position == 0) {
                RecyclerView.LayoutParams cardViewLayoutParams = (RecyclerView.LayoutParams) recommendViewHolder.recommendCard.getLayoutParams();
                cardViewLayoutParams.setMargins(cardViewLayoutParams.leftMargin, (int) context.getResources().getDimension(DimensionIds.workout_margin), cardViewLayoutParams.rightMargin, cardViewLayoutParams.bottomMargin);
                recommendViewHolder.recommendCard.setLayoutParams(cardViewLayoutParams);
            }
            // "See more" shows when setRecommendCourses dropped courses past the third.
            recommendViewHolder.seeMoreView.setVisibility(recommendMoreVisible ? View.VISIBLE : View.GONE);

            // The user's aim is a bit set checked in the order 1, 2, 4; the first match picks the
            // title word, and diet is also the fallback. Example: aim 6 has bit 2 but not bit 1,
            // so the shape label is used.
            int aim = ((BaseApplication) context.getApplicationContext()).userProfile.aim;
            String aimStr = NetworkUtils.hasFlag(aim, 1) ? context.getString(StringResourceIds.aim_diet) : NetworkUtils.hasFlag(aim, 2) ? context.getString(StringResourceIds.aim_shape) : NetworkUtils.hasFlag(aim, 4) ? context.getString(StringResourceIds.aim_muscle) : context.getString(StringResourceIds.aim_diet);
            recommendViewHolder.recommendTitle.setText(context.getString(StringResourceIds.workout_recommend_title, aimStr));

            final int numForRecommend = recommendViewHolder.recommendList.getChildCount();
            if (recommendCourses.size() > numForRecommend) {
                int numToAdd = recommendCourses.size() - numForRecommend;
                for (int index = 0; index != numToAdd; index++) {
                    // New rows get margins and a height fixed here once; reused rows keep the
                    // values from when they were inflated.
                    View v = LayoutInflater.from(context).inflate(LayoutRes.item_workout_recommend_course, null);

                    recommendViewHolder.recommendList.addView(v);
                    FCardView recommendCard = (FCardView) v.findViewById(ViewIds.recommend_course_card);
                    LinearLayout.LayoutParams recommendCardparams = (LinearLayout.LayoutParams) recommendCard.getLayoutParams();
                    int margin = (int) context.getResources().getDimension(DimensionIds.workout_margin);
                    recommendCardparams.setMargins(margin, 0, margin, margin);
                    // Card height keeps a 768:360 shape over the width minus four margins.
                    // Example: 1080 px wide with a 32 px margin gives (1080 - 128) * 360 / 768 =
                    // 446 after integer division.
                    recommendCardparams.height = (NetworkUtils.getScreenWidth(context) - margin * 4) * 360 / 768;
                    recommendCard.setLayoutParams(recommendCardparams);
                }
            } else if (recommendCourses.size() < numForRecommend) {
                for (int index = numForRecommend - 1; index >= recommendCourses.size(); index--) {
                    recommendViewHolder.recommendList.removeViewAt(index);
                }
            }

            // Same fill-by-index pattern as the liked rows, plus a banner image and a third tag
            // with the category name.
            for (int index = 0; index != recommendCourses.size(); index++) {
                final int courseIndex = index;
                final CourseItem course = recommendCourses.get(index);

                View layout = recommendViewHolder.recommendList.getChildAt(index);
                FCardView recommendCard = (FCardView) layout.findViewById(ViewIds.recommend_course_card);
                recommendCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CourseDetailActivity.class);
                        intent.putExtra("course_id", course.id);
                        intent.putExtra("course_name", course.name);
                        context.startActivity(intent);
                        ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "courseId" + course.id + " position" + courseIndex + " recommend course clicked");
                    }
                });

                ImageView imageView = (ImageView) layout.findViewById(ViewIds.course_image);
                TextView courseCategory = (TextView) layout.findViewById(ViewIds.course_plan);
                TextView courseTitle = (TextView) layout.findViewById(ViewIds.course_title);
                TextView tag1 = (TextView) layout.findViewById(ViewIds.tag1);
                TextView tag2 = (TextView) layout.findViewById(ViewIds.tag2);
                TextView tag3 = (TextView) layout.findViewById(ViewIds.tag3);

                // The download item is also stored on the course object, so the course refers to
                // the image request for its banner.
                final DownloadItem image = new DownloadItem(course.banner, true);
                course.download = image;
                ImageManager.loadTaskWithListener((Activity) context, imageView, image, DrawableRes.default_image, 1, this);

                courseCategory.setText(course.primaryCategoryName);
                courseTitle.setText(course.name);

                tag1.setText(context.getString(StringResourceIds.course_card_time, String.valueOf((int) Math.ceil((float) course.firstSectionTime / 60))));
                tag2.setText(context.getString(StringResourceIds.course_card_calorie, String.valueOf(course.firstSectionCalorie)));
                tag3.setText(course.primaryCategoryName);
            }
            tutorialViews.put(ITEM_RECOMMEND_COURSES, recommendViewHolder.recommendTitle);
        } else if (holder instanceof HomeViewHolder) {
            HomeViewHolder homeViewHolder = (HomeViewHolder) holder;
            // The home card gets the same first-position top margin as the other cards.
            if (position == 0) {
                RecyclerView.LayoutParams cardViewLayoutParams = (RecyclerView.LayoutParams) homeViewHolder.homeCard.getLayoutParams();
                cardViewLayoutParams.setMargins(cardViewLayoutParams.leftMargin, (int) context.getResources().getDimension(DimensionIds.workout_margin), cardViewLayoutParams.rightMargin, cardViewLayoutParams.bottomMargin);
                homeViewHolder.homeCard.setLayoutParams(cardViewLayoutParams);
            }
        } else if (holder instanceof RankingViewHolder) {
            RankingViewHolder rankingViewHolder = (RankingViewHolder) holder;
            // freeRanking picks which three of the six entries fill the three rows and which tab
            // bar is shown.
            if (freeRanking) {
                rankingViewHolder.freeBar.setVisibility(View.VISIBLE);
                rankingViewHolder.notFreeBar.setVisibility(View.GONE);

                // Free mode reads entries 3 to 5, so the array needs at least six entries here.
                rankingViewHolder.category1View.setText(rankings[3].note);
                rankingViewHolder.course1View.setText(rankings[3].name);

                rankingViewHolder.category2View.setText(rankings[4].note);
                rankingViewHolder.course2View.setText(rankings[4].name);

                rankingViewHolder.category3View.setText(rankings[5].note);
                rankingViewHolder.course3View.setText(rankings[5].name);
            } else {
                rankingViewHolder.freeBar.setVisibility(View.GONE);
                rankingViewHolder.notFreeBar.setVisibility(View.VISIBLE);

                rankingViewHolder.category1View.setText(rankings[0].note);
                rankingViewHolder.course1View.setText(rankings[0].name);

                rankingViewHolder.category2View.setText(rankings[1].note);
                rankingViewHolder.course2View.setText(rankings[1].name);

                rankingViewHolder.category3View.setText(rankings[2].note);
                rankingViewHolder.course3View.setText(rankings[2].name);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a positive ITEM_ value from getItemViewType, and each value inflates its own
        // card layout.
        if (viewType == ITEM_STEP_COUNT) {
            return new StepCountViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_workout_step_count, parent, false));
        } else if (viewType == ITEM_WORKOUT_BANNER) {
            return new BannerViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_workout_banner, parent, false));
        } else if (viewType == ITEM_EVENT_BANNER) {
            return new EventViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_workout_event, parent, false));
        } else if (viewType == ITEM_COURSE_RANKING) {
            return new RankingViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_ranking_courses, parent, false));
        } else if (viewType == ITEM_LIKE_COURSES) {
            return new LikeViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_workout_like, parent, false));
        } else if (viewType == ITEM_RECOMMEND_COURSES) {
            return new RecommendViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_workout_recommend, parent, false));
        } else {
            // Reached for WORKOUT_MORE_COURSE (7) and any other unmatched type, so the home card
            // stands for the more-courses entry.
            return new HomeViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_workout_home, parent, false));
        }
    }

    /**
     * Auto-scroll starts only when there is more than one banner, so a single banner never pages.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            if (banners.size() > 1) {
                bannerViewHolder.startAutoScroll();
            }
        }
    }

    /**
     * Stops the pending scroll when the carousel leaves the screen. This uses the same
     * more-than-one check as the start, so every start is paired with a pause.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            if (banners.size() > 1) {
                bannerViewHolder.pauseAutoScroll();
            }
        }
    }

    /**
     * Runs a banner carousel that advances every five seconds. Each selected page posts the next
     * step, and a drag by the user cancels the pending step.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
        /**
         * Last page reported by onPageSelected; the next automatic step goes to this index plus
         * one.
         */
        int currentPage = 0;
        CardView cardView;
        TextView titleView;
        ViewPager pager;
        BannerPagerAdapter bannerAdapter;
        DotView dotView;
        Handler handler;
        /**
         * Moves one page forward with animation. The resulting onPageSelected reposts this task,
         * which keeps the cycle going.
         */
        Runnable autoScrollTask = new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(currentPage + 1, true);
            }
        };

        public BannerViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(ViewIds.card_view);
            titleView = (TextView) itemView.findViewById(ViewIds.banner_title);

            pager = (ViewPager) itemView.findViewById(ViewIds.banner_list);
            dotView = (DotView) itemView.findViewById(ViewIds.dot_view);

            // The pager height follows a 750:237 shape over the width minus two margins. Example:
            // 1080 px with a 32 px margin gives 1016 * 237 / 750 = 321.
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = (context.getResources().getDisplayMetrics().widthPixels - (int) context.getResources().getDimension(DimensionIds.workout_margin) * 2) * 237 / 750;
            pager.setLayoutParams(params);
            dotView.setColors(ColorRes.colorPrimary, ColorRes.white);

            // Keeps one page on each side of the current one in memory, ready for the next swipe.
            pager.addOnPageChangeListener(this);
            pager.setOffscreenPageLimit(1);

            // Each holder has its own handler, so its auto-scroll posts and removals stay on it.
            handler = new Handler();
        }

        /**
         * Maps the pager page onto a banner index through BannerItem.toRealPosition before moving
         * the dot.
         */
        public void updateDots() {
            dotView.setPosition(BannerItem.toRealPosition(currentPage, banners.size()));
        }

        public void pauseAutoScroll() {
            handler.removeCallbacks(autoScrollTask);
        }

        /**
         * Posts one step after 5000 ms; no earlier post is removed here.
         */
        public void startAutoScroll() {
            handler.postDelayed(autoScrollTask, 5000);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Stores the new page, updates the dots and schedules the next step, for automatic and
         * manual page changes alike.
         */
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            updateDots();
            startAutoScroll();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the start of a drag cancels the pending step. The page the drag lands on
            // schedules a new one through onPageSelected.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pauseAutoScroll();
            }
        }
    }

    /**
     * Shows the event image, which opens the banner when tapped, and a cancel icon that hides the
     * section until setBannerData enables it again.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView eventCard;
        ImageView eventImage;

        public EventViewHolder(View itemView) {
            super(itemView);
            eventCard = (CardView) itemView.findViewById(ViewIds.event_card);
            eventImage = (ImageView) itemView.findViewById(ViewIds.event_image);
            ImageView cancelImage = (ImageView) itemView.findViewById(ViewIds.cancel_image);

            ViewGroup.LayoutParams layoutParams = eventImage.getLayoutParams();
            // Same 750:237 shape as the carousel, but over the width minus four margins. Example:
            // 1080 px with a 32 px margin gives 952 * 237 / 750 = 300.
            layoutParams.height = (context.getResources().getDisplayMetrics().widthPixels - (int) context.getResources().getDimension(DimensionIds.workout_margin) * 4) * 237 / 750;
            eventImage.setLayoutParams(layoutParams);

            eventImage.setOnClickListener(this);
            cancelImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.event_image) {
                banner.open(context);
                ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "newcoursebanner  bannerId" + banner.bannerId + " event clicked");
            } else if (id == ViewIds.cancel_image) {
                // The section is disabled before the rebind, so onBindViewHolder never reaches the
                // event branch with a null banner.
                banner = null;
                setItemEnabled(ITEM_EVENT_BANNER, false);
                notifyDataSetChanged();
                ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "close event");
            }
        }
    }

    /**
     * The liked-courses card: one link opens the course browser and "see more" opens the full
     * liked list.
     */
    public class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView likeCard;
        RelativeLayout likeTitle;
        TextView seeMoreView;
        LinearLayout likeList;

        public LikeViewHolder(View itemView) {
            super(itemView);
            likeCard = (CardView) itemView.findViewById(ViewIds.like_card);
            likeTitle = (RelativeLayout) itemView.findViewById(ViewIds.like_title);
            TextView workoutLike = (TextView) itemView.findViewById(ViewIds.workout_like_new);
            seeMoreView = (TextView) itemView.findViewById(ViewIds.see_more);
            likeList = (LinearLayout) itemView.findViewById(ViewIds.like_list);

            workoutLike.setOnClickListener(this);
            seeMoreView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.workout_like_new) {
                Intent intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
            } else if (id == ViewIds.see_more) {
                context.startActivity(new Intent(context, MyListActivity.class));
                ((BaseApplication) ((Activity) context).getApplication()).sessionTracker.trackEvent("Home", "mylist clicked");
            }
        }
    }

    /**
     * The recommended-courses card. "See more" opens the course list in recommended mode, titled
     * with the header text.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView recommendCard;
        TextView seeMoreView;
        LinearLayout recommendList;
        TextView recommendTitle;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            recommendCard = (CardView) itemView.findViewById(ViewIds.recommend_card);
            seeMoreView = (TextView) itemView.findViewById(ViewIds.see_more);
            recommendList = (LinearLayout) itemView.findViewById(ViewIds.recommend_list);
            recommendTitle = (TextView) itemView.findViewById(ViewIds.recommend_title);

            seeMoreView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (view.getId() == ViewIds.see_more) {
                Intent intent = new Intent(context, CourseListActivity.class);
                // The list screen gets the title as bound, which includes the aim label chosen in
                // onBindViewHolder.
                intent.putExtra("str_is_recommend", true);
                intent.putExtra("str_category_name", recommendTitle.getText().toString());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Fixed card at the end of the default order; tapping its text opens the full course browser.
     */
    public class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView homeCard;

        public HomeViewHolder(View itemView) {
            super(itemView);
            TextView homeText = (TextView) itemView.findViewById(ViewIds.home_text);
            homeCard = (CardView) itemView.findViewById(ViewIds.home_card);
            // Height follows a 1596:774 shape over the width minus two margins. Example: 1080 px
            // with a 32 px margin gives 1016 * 774 / 1596 = 492.
            ViewGroup.LayoutParams layoutParams = homeCard.getLayoutParams();
            layoutParams.height = (context.getResources().getDisplayMetrics().widthPixels - (int) context.getResources().getDimension(DimensionIds.workout_margin) * 2) * 774 / 1596;
            homeCard.setLayoutParams(layoutParams);

            homeText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.home_text) {
                context.startActivity(new Intent(context, HomeActivity.class));
                ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "go allcourse");
            }
        }
    }

    /**
     * The ranking card. Two tabs switch between the free and paid rankings, and three rows open
     * the course in the matching slot of the mode shown.
     */
    public class RankingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView rankingCard;

        View notFreeBar;
        View freeBar;

        TextView category1View;
        TextView course1View;

        TextView category2View;
        TextView course2View;

        TextView category3View;
        TextView course3View;

        public RankingViewHolder(View itemView) {
            super(itemView);
            rankingCard = (CardView) itemView.findViewById(ViewIds.ranking_layout);

            notFreeBar = itemView.findViewById(ViewIds.not_free_bar);
            freeBar = itemView.findViewById(ViewIds.free_bar);

            category1View = (TextView) itemView.findViewById(ViewIds.category_text_1);
            course1View = (TextView) itemView.findViewById(ViewIds.course_text_1);

            category2View = (TextView) itemView.findViewById(ViewIds.category_text_2);
            course2View = (TextView) itemView.findViewById(ViewIds.course_text_2);

            category3View = (TextView) itemView.findViewById(ViewIds.category_text_3);
            course3View = (TextView) itemView.findViewById(ViewIds.course_text_3);

            RelativeLayout notFreeLayout = (RelativeLayout) itemView.findViewById(ViewIds.not_free_layout);
            RelativeLayout freeLayout = (RelativeLayout) itemView.findViewById(ViewIds.free_layout);

            LinearLayout courseLayout1 = (LinearLayout) itemView.findViewById(ViewIds.course_layout_1);
            LinearLayout courseLayout2 = (LinearLayout) itemView.findViewById(ViewIds.course_layout_2);
            LinearLayout courseLayout3 = (LinearLayout) itemView.findViewById(ViewIds.course_layout_3);

            notFreeLayout.setOnClickListener(this);
            freeLayout.setOnClickListener(this);
            courseLayout1.setOnClickListener(this);
            courseLayout2.setOnClickListener(this);
            courseLayout3.setOnClickListener(this);
        }

        /**
         * Tab clicks change freeRanking only when the mode differs, then rebind, so a tap on the
         * active tab does nothing. Row clicks read the same slots the bind showed.
         */
        @Override
        public void onClick(View view) {

            if (view.getId() == ViewIds.not_free_layout) {
                if (freeRanking) {
                    freeRanking = false;
                    notifyDataSetChanged();
                    ((BaseApplication) ((Activity) context).getApplication()).sessionTracker.trackEvent("Home", "billingRanking clicked");
                }
            } else if (view.getId() == ViewIds.free_layout) {
                if (!freeRanking) {
                    freeRanking = true;
                    notifyDataSetChanged();
                    ((BaseApplication) ((Activity) context).getApplication()).sessionTracker.trackEvent("Home", "freeRanking clicked");
                }
            } else if (view.getId() == ViewIds.course_layout_1) {
                // Row 1 opens entry 3 in free mode or entry 0 in paid mode, matching category1View
                // and course1View.
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("course_id", (freeRanking ? rankings[3] : rankings[0]).id);
                intent.putExtra("course_name", (freeRanking ? rankings[3] : rankings[0]).name);
                context.startActivity(intent);
                ((BaseApplication) ((Activity) context).getApplication()).sessionTracker.trackEvent("Home", "rankpostion " + (freeRanking ? "freeRank" : "billingRank") + " postion0" + " courseId" + (freeRanking ? rankings[3] : rankings[0]).id + " button pressed");
            } else if (view.getId() == ViewIds.course_layout_2) {
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("course_id", (freeRanking ? rankings[4] : rankings[1]).id);
                intent.putExtra("course_name", (freeRanking ? rankings[4] : rankings[1]).name);
                context.startActivity(intent);
                ((BaseApplication) ((Activity) context).getApplication()).sessionTracker.trackEvent("Home", "rankpostion " + (freeRanking ? "freeRank" : "billingRank") + " postion1" + " courseId" + (freeRanking ? rankings[4] : rankings[1]).id + " button pressed");
            } else if (view.getId() == ViewIds.course_layout_3) {
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("course_id", (freeRanking ? rankings[5] : rankings[2]).id);
                intent.putExtra("course_name", (freeRanking ? rankings[5] : rankings[2]).name);
                context.startActivity(intent);
                ((BaseApplication) ((Activity) context).getApplication()).sessionTracker.trackEvent("Home", "rankpostion " + (freeRanking ? "freeRank" : "billingRank") + " postion2" + " courseId" + (freeRanking ? rankings[5] : rankings[2]).id + " button pressed");
            }
        }
    }

    /**
     * The statistics card. Its areas open the exercise log, the step screens or the aim screen,
     * choosing the step screen by whether counting is on.
     */
    public class StepCountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout stepCountLayout;
        AimView aimView;
        TextView totalTimeView;
        TextView todayTimeView;
        TextView todayStepView;
        ImageView stepActionView;
        ImageView calorieActionView;

        public StepCountViewHolder(View itemView) {
            super(itemView);
            stepCountLayout = (LinearLayout) itemView.findViewById(ViewIds.step_count_layout);
            totalTimeView = (TextView) itemView.findViewById(ViewIds.total_time);
            todayTimeView = (TextView) itemView.findViewById(ViewIds.today_time);
            todayStepView = (TextView) itemView.findViewById(ViewIds.today_step);
            stepActionView = (ImageView) itemView.findViewById(ViewIds.step_action);
            calorieActionView = (ImageView) itemView.findViewById(ViewIds.calorie_action);
            aimView = (AimView) itemView.findViewById(ViewIds.aim_view);

            LinearLayout allTimeLayout = (LinearLayout) itemView.findViewById(ViewIds.total_time_layout);
            LinearLayout todayTimeLayout = (LinearLayout) itemView.findViewById(ViewIds.today_time_layout);
            LinearLayout todayStepLayout = (LinearLayout) itemView.findViewById(ViewIds.today_step_layout);
            TextView todayStepTitle = (TextView) itemView.findViewById(ViewIds.workout_today_step_title);

            int screenWidth = NetworkUtils.getScreenWidth(context);
            ViewGroup.LayoutParams aimParams = aimView.getLayoutParams();

            // The aim bar height is one fourteenth of the screen width minus two step margins.
            aimParams.height = (screenWidth - (int) context.getResources().getDimension(DimensionIds.workout_step_margin) * 2) / 14;
            aimView.setLayoutParams(aimParams);

            stepActionView.setOnClickListener(this);
            calorieActionView.setOnClickListener(this);
            allTimeLayout.setOnClickListener(this);
            todayTimeLayout.setOnClickListener(this);
            todayStepLayout.setOnClickListener(this);
            todayStepTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.total_time_layout) {
                Intent intent = new Intent(context, ExerciseLogActivity.class);
                intent.putExtra("str_is_all", true);
                context.startActivity(intent);
                ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "allexercisetime clicked");
            } else if (id == ViewIds.today_time_layout) {
                context.startActivity(new Intent(context, ExerciseLogActivity.class));
                ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "todayexercisetime clicked");
            } else if (id == ViewIds.workout_today_step_title
                    || id == ViewIds.today_step_layout
                    || id == ViewIds.step_action) {
                // With counting on, the three step views open the details; with it off they open
                // the setup screen, like the visible step action icon.
                if (stepCountEnabled) {
                    context.startActivity(new Intent(context, StepDetailActivity.class));
                } else {
                    context.startActivity(new Intent(context, StepCountActivity.class));
                }
                ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "stepnumber clicked");
            } else if (id == ViewIds.calorie_action) {
                // str_type 0 is passed to the aim screen as is.
                Intent intent = new Intent(context, AimActivity.class);
                intent.putExtra("str_type", 0);
                context.startActivity(intent);
                ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("main", "calorie aim clicked");
            }
        }
    }

    /**
     * Builds the tour from the recorded anchors. Each anchor needs its section bound at least once
     * since tutorialViews was last cleared.
     */
    public void showTutorial() {
        if (!tutorialPending || tutorialViews.size() == 0) {
            return;
        }
        // The adapter is the tour's listener, and onRemoved below casts the context to
        // StartActivity. This path therefore needs that activity as its context.
        TourManager sequence = TourManager.with((Activity) context).setLabel("WorkoutAdapter").setListener(this).setAlwaysShow(false);
        // Pages follow the order of itemTypes, so the tour visits sections in the same order as
        // the list.
        for (int index = 0; index != itemTypes.length; index++) {
            // Looking up by the raw entry skips hidden sections, since their negative types are
            // never keys. Slots from index 3 on are skipped too. Example: {1, 2, -3, 6} yields
            // pages only for 1 and 2.
            if (tutorialViews.get(itemTypes[index]) == null || !isFixedSection(index)) {
                continue;
            }
            // Only statistics, banner, liked and recommended sections have a page; event, ranking
            // and other types are passed over even in the first three slots.
            switch (itemTypes[index]) {
            case ITEM_STEP_COUNT:
                // The slot index is copied into a final local so the inflate callback can find the
                // same anchor when it runs later.
                final int position = index;
                sequence.addPage(TutorialBuilder.newInstance().addHighlight(tutorialViews.get(itemTypes[index]))
                        .setLayoutRes(LayoutRes.item_tutorial_confirm).setOnLayoutInflatedListener(new TutorialListener() {
                    @Override
                    public void onLayoutInflated(View content) {
                        TextView tipText = (TextView) content.findViewById(ViewIds.hint_info);
                        tipText.setText(StringResourceIds.tutorial_hint_13);
                        // Places the hint next to the highlighted anchor once the tour layout has
                        // been inflated.
                        NetworkUtils.alignToAnchor(tutorialViews.get(itemTypes[position]), tipText, 13);
                    }
                }));
                break;
            case ITEM_WORKOUT_BANNER:
                final int position2 = index;
                sequence.addPage(TutorialBuilder.newInstance().addHighlight(tutorialViews.get(itemTypes[index]))
                        .setLayoutRes(LayoutRes.item_tutorial_confirm).setOnLayoutInflatedListener(new TutorialListener() {
                    @Override
                    public void onLayoutInflated(View content) {
                        TextView tipText = (TextView) content.findViewById(ViewIds.hint_info);
                        tipText.setText(StringResourceIds.tutorial_hint_14);
                        NetworkUtils.alignToAnchor(tutorialViews.get(itemTypes[position2]), tipText, 14);
                    }
                }));
                break;
            case ITEM_LIKE_COURSES:
                final int position3 = index;
                sequence.addPage(TutorialBuilder.newInstance().addHighlight(tutorialViews.get(itemTypes[index]))
                        .setLayoutRes(LayoutRes.item_tutorial_confirm).setOnLayoutInflatedListener(new TutorialListener() {
                    @Override
                    public void onLayoutInflated(View content) {
                        TextView tipText = (TextView) content.findViewById(ViewIds.hint_info);
                        tipText.setText(StringResourceIds.tutorial_hint_15);
                        NetworkUtils.alignToAnchor(tutorialViews.get(itemTypes[position3]), tipText, 15);
                    }
                }));
                break;
            case ITEM_RECOMMEND_COURSES:
                final int position4 = index;
                sequence.addPage(TutorialBuilder.newInstance().addHighlight(tutorialViews.get(itemTypes[index]))
                        .setLayoutRes(LayoutRes.item_tutorial_confirm).setOnLayoutInflatedListener(new TutorialListener() {
                    @Override
                    public void onLayoutInflated(View content) {
                        TextView tipText = (TextView) content.findViewById(ViewIds.hint_info);
                        tipText.setText(StringResourceIds.tutorial_hint_16);
                        NetworkUtils.alignToAnchor(tutorialViews.get(itemTypes[position4]), tipText, 16);
                    }
                }));
                break;
            }
        }
        // The tour is shown even if no page was added, for example when none of the first three
        // slots are page types with recorded anchors.
        sequence.show();
    }
}
