/*
 * Builds each page of a plan's day pager in code: a day heading, then a rest-day line or one
 * inflated card per course. A day's courses are a contiguous run of plan.courses starting at the
 * sum of the earlier days' counts in dailyCourseCounts. Clicking a card opens CourseDetailActivity
 * with the course id and name.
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

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.ui.CourseDetailActivity;

/**
 * The day pager of a workout plan: one page per plan day with its title and that day's courses
 * (plan.days[i] of them, taken in order from plan.courses), or a rest-day line when the count is 0.
 * A course opens its detail screen.
 */
public class PlanDayAdapter extends PagerAdapter {
    private final Context context;
    private final CourseGroup plan;

    public PlanDayAdapter(Context context, CourseGroup plan) {
        this.context = context;
        this.plan = plan;
    }

    @Override
    public int getCount() {
        return plan.dailyCourseCounts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView dayText = new TextView(context);
        dayText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.plan_day_text_size));
        // Days are shown one-based, so position 0 is formatted as day 1.
        dayText.setText(context.getString(StringResourceIds.workout_plan_format_day, position + 1));
        page.addView(dayText);

        // Counts [2, 0, 3] give day 2 a start of 2 + 0 = 2 and a count of 3, so it shows courses
        // 2, 3 and 4.
        int first = 0;
        for (int i = 0; i < position; ++i) {
            first += (Integer) plan.dailyCourseCounts.get(i);
        }
        int count = (Integer) plan.dailyCourseCounts.get(position);
        if (count == 0) {
            TextView restText = new TextView(context);
            restText.setText(StringResourceIds.workout_plan_rest_day);
            page.addView(restText);
        }
        // The size check stops at the end of plan.courses if the counts add up to more courses
        // than the list holds.
        for (int i = first; i < first + count && i < plan.courses.size(); ++i) {
            final CourseItem course = (CourseItem) plan.courses.get(i);
            View courseView = LayoutInflater.from(context).inflate(LayoutRes.item_category_course, page, false);
            // Fixed card height of 168 dp, converted to pixels for this context.
            courseView.getLayoutParams().height = NetworkUtils.dpToPx(context, 168);
            // The time text rounds firstSectionTime / 60 up, so a value of 125 shows as 3.
            ImageView imageView = courseView.findViewById(ViewIds.course_image);
            ((TextView) courseView.findViewById(ViewIds.course_name)).setText(course.name);
            ((TextView) courseView.findViewById(ViewIds.course_time)).setText(context.getString(
                    StringResourceIds.course_card_time, String.valueOf((int) Math.ceil(course.firstSectionTime / 60.0F))));
            // The banner is loaded only when the context is an Activity, into a local path made of
            // the image directory plus the file name parsed from the banner URL.
            if (context instanceof Activity) {
                DownloadItem image = new DownloadItem();
                image.type = 3;
                image.url = course.banner;
                image.parseNameFromUrl();
                image.localPath = FileUtils.getImageDir() + image.getFullName();
                ImageManager.loadTaskWithRefreshListener((Activity) context, imageView, image, DrawableRes.default_image, null);
            }
            courseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CourseDetailActivity.class);
                    intent.putExtra("course_id", course.id);
                    intent.putExtra("course_name", course.name);
                    context.startActivity(intent);
                }
            });
            page.addView(courseView);
        }
        // The page is added to the container and returned as its key, which isViewFromObject
        // matches by identity and destroyItem removes.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
