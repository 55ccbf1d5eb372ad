/*
 * Feeds a RecyclerView with an optional header row, one card per entry of courses, and an optional
 * footer row. When hasHeader is set, every position is shifted by one, both when binding cards and
 * when reporting clicks. The header is either a premium banner that opens PremiumActivity, or a
 * search header whose five rows of tag views are built from categories, bodyParts, timeTags,
 * calorieTags and coinTags. Tag clicks update the shared selectedIndices array and, when
 * filterListener is set, send it five filter strings; card and like-icon clicks go to listener.
 * None of the setters calls a notify method, so their changes appear only at the next rebind.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.FCardView;
import jp.velberia.fitness.fitness.ui.PremiumActivity;

/**
 * Declared with a raw adapter type, so onCreateViewHolder and onBindViewHolder work with the base
 * RecyclerView.ViewHolder and pick the concrete holder by instanceof.
 */
public class CourseListAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener {

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder; any type other than
     * cell or header falls through to the footer layout.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CELL = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    /**
     * These five constants are used three ways: as the position in selectedIndices, as the
     * position in the filters array passed to onSearchFilter, and as the group a TagClickListener
     * writes to.
     */
    private static final int INDEX_CATEGORY_LIST = 0;
    private static final int INDEX_BODY_PART_LIST = 1;
    private static final int INDEX_TIME_LIST = 2;
    private static final int INDEX_CALORIE_LIST = 3;
    private static final int INDEX_COIN_LIST = 4;

    /**
     * Raw lists: courses holds CourseItem, categories CategoryItem and bodyParts BodyPartItem,
     * while the time, calorie and coin lists hold Strings, as the casts in the binders and in
     * TagClickListener show.
     */
    public ArrayList courses;
    public ArrayList categories;
    public ArrayList bodyParts;
    public ArrayList timeTags;
    public ArrayList calorieTags;
    public ArrayList coinTags;
    /**
     * Every card bind calls contains(item.id) on this list, so it must be non-null and hold ids of
     * the same boxed type as CourseItem.id for a match.
     */
    public ArrayList purchasedIds;
    public Context context;
    //是否有header
    public boolean hasHeader = false;
    //是否有footer
    public boolean hasFooter = false;
    /**
     * Chooses the header layout in onCreateViewHolder and, when true, leaves the card top margins
     * untouched in onBindViewHolder.
     */
    public boolean premiumHeader = false;
    //图片宽度
    public int cardWidth = 0;

    //标签选择位置
    public int[] selectedIndices = new int[]{-1, -1, -1, -1, -1};

    /**
     * Receives course indexes with the header row already subtracted, so they index courses
     * directly.
     */
    public OnCourseActionListener listener;
    public OnSearchFilterListener filterListener;
    /**
     * When true, cards hide the joined/not-joined text and no like icon is loaded.
     */
    public boolean hideJoinStatus;

    /**
     * Besides the Context role, context is cast to Activity when loading images and when tracking
     * the premium click, so it needs to be an Activity.
     */
    public CourseListAdapter(ArrayList courses, ArrayList purchasedList, Context context, OnCourseActionListener l, boolean hideJoinStatus) {
        this.courses = courses;
        this.purchasedIds = purchasedList;
        this.context = context;
        this.listener = l;
        this.hideJoinStatus = hideJoinStatus;
    }

    /**
     * Stores the list by reference; getItemCount reads it directly, so it must not be null.
     */
    public void setCourses(ArrayList courses) {
        this.courses = courses;
    }

    public void setPurchasedIds(ArrayList purchasedIds) {
        this.purchasedIds = purchasedIds;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later tag clicks write into it; it needs
     * five entries, one per tag group, with -1 meaning no selection.
     */
    public void setSelectedIndices(int[] selectedIndices) {
        this.selectedIndices = selectedIndices;
    }

    /**
     * The footer takes the last slot counted by getItemCount, and its space view is made visible
     * on every bind.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public void setPremiumHeader(boolean premiumHeader) {
        this.premiumHeader = premiumHeader;
    }

    /**
     * Coin tags come paired with categories here; entries 0 and 1 of the coin list are shown as
     * tags, but TagClickListener maps them to the fixed filters "purchased" and "0" rather than to
     * their text.
     */
    public void setCategoriesAndCoins(ArrayList categories, ArrayList coins) {
        this.categories = categories;
        this.coinTags = coins;
    }

    public void setBodyParts(ArrayList bodyParts) {
        this.bodyParts = bodyParts;
    }

    public void setFilterListener(OnSearchFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setTagLists(ArrayList times, ArrayList calories) {
        this.timeTags = times;
        this.calorieTags = calories;
    }

    /**
     * Registered as the refresh listener in each loadTaskWithListener call made while binding
     * cards; any refresh redraws every row, not only the card showing imageUrl.
     */
    @Override
    public void onImageRefreshed(String imageUrl) {
        notifyDataSetChanged();
    }

    /**
     * 标签点击监听器
     */
    public class TagClickListener implements View.OnClickListener {

        public int tagIndex;//在其在组中的位置
        public int groupIndex;//组位置

        /**
         * The first argument is the tag's index within its group and the second is the group;
         * createTagView passes them in that order.
         */
        public TagClickListener(int m, int tagGroupIndex) {
            tagIndex = m;
            groupIndex = tagGroupIndex;
        }

        @Override
        public void onClick(View view) {
            // A click in an unselected group selects the tag, a click on the selected tag clears
            // the group, and a click on another tag moves the selection, so a group holds at most
            // one selection.
            if (selectedIndices[groupIndex] == -1) {
                selectedIndices[groupIndex] = tagIndex;
            } else if (selectedIndices[groupIndex] == tagIndex) {
                selectedIndices[groupIndex] = -1;
            } else {
                selectedIndices[groupIndex] = tagIndex;
            }

            // The whole filter set is rebuilt from all five groups on every click, with an empty
            // string meaning no filter for a group; e.g. with only category 2 selected, filters is
            // {id of categories[2], "", "", "", ""}.
            if (filterListener != null) {
                String[] filters = new String[5];

                // Categories and body parts contribute their numeric ids, while the time and
                // calorie groups contribute the tag text itself.
                filters[INDEX_CATEGORY_LIST] = selectedIndices[INDEX_CATEGORY_LIST] == -1 ? "" :
                        String.valueOf(((CategoryItem) categories.get(selectedIndices[INDEX_CATEGORY_LIST])).id);
                filters[INDEX_BODY_PART_LIST] = selectedIndices[INDEX_BODY_PART_LIST] == -1 ? "" :
                        String.valueOf(((BodyPartItem) bodyParts.get(selectedIndices[INDEX_BODY_PART_LIST])).partId);
                filters[INDEX_TIME_LIST] = selectedIndices[INDEX_TIME_LIST] == -1 ? "" : (String) timeTags.get(selectedIndices[INDEX_TIME_LIST]);
                filters[INDEX_CALORIE_LIST] = selectedIndices[INDEX_CALORIE_LIST] == -1 ? "" : (String) calorieTags.get(selectedIndices[INDEX_CALORIE_LIST]);
                // Coin selection 0 becomes "purchased" and 1 becomes "0", whatever text those tags
                // show; from index 2 on, the tag text is sent.
                if (selectedIndices[INDEX_COIN_LIST] == -1) {
                    filters[INDEX_COIN_LIST] = "";//coin选项存放所在的位置
                } else if (selectedIndices[INDEX_COIN_LIST] == 0) {
                    filters[INDEX_COIN_LIST] = "purchased";
                } else if (selectedIndices[INDEX_COIN_LIST] == 1) {
                    filters[INDEX_COIN_LIST] = "0";
                } else {
                    filters[INDEX_COIN_LIST] = (String) coinTags.get(selectedIndices[INDEX_COIN_LIST]);
                }
                filterListener.onSearchFilter(filters);
            }
        }
    }

    /**
     * 根据CourseItem设置
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FCardView cardView;
        public TextView titleView;
        public ImageView imageView;
        public TextView timeView;
        public TextView calorieView;
        public TextView subtitleView;
        public TextView statusView;
        public TextView priceView;
        public ImageView likeButton;
        /**
         * Adapter position saved at the last click, header slot included.
         */
        public int clickedPosition;

        public CourseViewHolder(View v) {
            super(v);
            cardView = (FCardView) v.findViewById(ViewIds.course_layout);
            titleView = (TextView) v.findViewById(ViewIds.course_title);
            imageView = (ImageView) v.findViewById(ViewIds.course_image);
            timeView = (TextView) v.findViewById(ViewIds.tag1);
            calorieView = (TextView) v.findViewById(ViewIds.tag2);
            subtitleView = (TextView) v.findViewById(ViewIds.tag3);
            statusView = (TextView) v.findViewById(ViewIds.tag4);
            priceView = (TextView) v.findViewById(ViewIds.tag5);
            likeButton = (ImageView) v.findViewById(ViewIds.hasListed);
            // The like icon and the whole card share this holder's onClick, which tells them apart
            // by view id.
            likeButton.setOnClickListener(this);
            cardView.setOnClickListener(this);
            //根据支付
            priceView.setVisibility(UserProfile.isPremiumRequired(context) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.course_layout) {
                clickedPosition = getAdapterPosition();
                // getAdapterPosition gives a negative value when the holder has no current
                // position, such as while its item is being removed, so the click is dropped.
                if (clickedPosition < 0) {
                    return;
                }
                // With a header, adapter position 1 is course 0, so one is subtracted before
                // calling back.
                listener.onCourseClick(hasHeader ? clickedPosition - 1 : clickedPosition);
            } else if (view.getId() == ViewIds.hasListed) {
                clickedPosition = getAdapterPosition();
                if (clickedPosition < 0) {
                    return;
                }
                listener.onJoinClick(hasHeader ? clickedPosition - 1 : clickedPosition);
            }
        }
    }

    /**
     * 含有标签点击事件的viewHolder
     */
    public class SearchHeaderViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout categoryList;
        public LinearLayout bodyPartList;
        public LinearLayout timeList;
        public LinearLayout calorieList;
        public LinearLayout coinList;

        public SearchHeaderViewHolder(View v) {
            super(v);
            categoryList = (LinearLayout) v.findViewById(ViewIds.category_list);
            bodyPartList = (LinearLayout) v.findViewById(ViewIds.body_part_list);
            timeList = (LinearLayout) v.findViewById(ViewIds.time_list);
            calorieList = (LinearLayout) v.findViewById(ViewIds.calorie_list);
            coinList = (LinearLayout) v.findViewById(ViewIds.coin_list);

            LinearLayout coinLayout = (LinearLayout) v.findViewById(ViewIds.coin_layout);
            // The coin tag row is hidden under the same premium check that hides each card's
            // price.
            coinLayout.setVisibility(UserProfile.isPremiumRequired(context) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 含有点击事件的viewHolder
     */
    public class PremiumHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public PremiumHeaderViewHolder(View v) {
            super(v);
            View premiumLayout = v.findViewById(ViewIds.premium_layout);
            premiumLayout.setOnClickListener(this);
            ViewGroup.LayoutParams params = premiumLayout.getLayoutParams();//布局设置参数
            // Height follows screen width at a ratio of 144/1080; multiplying before dividing
            // keeps integer precision, e.g. a 720-pixel-wide screen gives 720 * 144 / 1080 = 96.
            params.height = NetworkUtils.getScreenWidth(context) * 144 / 1080;//调整其的高度比例
            premiumLayout.setLayoutParams(params);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.premium_layout) {
                // The casts on the next lines assume context is an Activity whose application is a
                // BaseApplication.
                context.startActivity(new Intent(context, PremiumActivity.class));
                ((BaseApplication) ((Activity) context).getApplication()).sessionTracker
                        .trackEvent("courselist", "premium go_plan_detail");
            }
        }
    }

    /**
     * 底部加载的viewHolder
     */
    public class LoadFooterViewHolder extends RecyclerView.ViewHolder {

        public View spaceView;//底部空格

        public LoadFooterViewHolder(View v) {
            super(v);
            spaceView = v.findViewById(ViewIds.space);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header view type yields the premium banner or the search header depending on
        // premiumHeader at creation time; every other type inflates the footer.
        if (viewType == VIEW_TYPE_CELL) {
            return new CourseViewHolder(LayoutInflater.from(context).inflate(
                    LayoutRes.item_workout_course, parent, false));
        } else if (viewType == VIEW_TYPE_HEADER) {
            if (premiumHeader) {
                return new PremiumHeaderViewHolder(LayoutInflater.from(context)
                        .inflate(LayoutRes.item_premium_header_new, parent, false));
            }
            return new SearchHeaderViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes.item_search_header, parent, false));
        }

        return new LoadFooterViewHolder(LayoutInflater.from(context).inflate(
                LayoutRes.item_load_footer, parent, false));

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CourseViewHolder) {
            final CourseViewHolder holder = (CourseViewHolder) viewHolder;
            // Maps adapter position to course index; e.g. with a header, 3 courses and a footer,
            // positions 1 to 3 show courses 0 to 2.
            int itemPosition = hasHeader ? position - 1 : position;
            // Positions past the end of courses are left unbound instead of throwing.
            if (itemPosition >= courses.size()) {
                return;//不显示
            }

            final CourseItem item = (CourseItem) courses.get(itemPosition);

            // Only the first course card gets a top margin; the others are set to 0 explicitly
            // because holders are recycled and may still carry the first card's margin.
            if (!premiumHeader) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
                //只有第一行涉及到外边距
                params.setMargins(params.leftMargin,
                        itemPosition == 0 ? (int) context.getResources()
                                .getDimension(DimensionIds.card_view_margin) : 0,
                        params.rightMargin, params.bottomMargin);
                holder.cardView.setLayoutParams(params);
            }

            holder.titleView.setText(item.name);

            //首次绘制时记录图片宽度
            holder.imageView.setAdjustViewBounds(true);
            // Measures the image once: the listener removes itself on the first pre-draw and
            // records the drawn width only while cardWidth is 0. It then rebinds all rows so the
            // price margin below can use that width. Returning true lets the frame draw.
            holder.imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (cardWidth != 0) {
                        return true;
                    }
                    cardWidth = holder.imageView.getWidth();
                    notifyDataSetChanged();
                    return true;
                }
            });

            //显示首张图片--异步
            ImageManager.loadTaskWithListener((Activity) context, holder.imageView,
                    item.download, DrawableRes.default_image, 1, this);

            //显示标签
            holder.timeView.setText(context.getString(
                    StringResourceIds.course_card_time, String.valueOf((int) Math.ceil(item.firstSectionTime / 60f))));
            // The time tag above rounds seconds up to whole minutes, e.g. 130 seconds gives
            // ceil(2.17) = 3; calories are shown as stored.
            holder.calorieView.setText(context.getString(
                    StringResourceIds.course_card_calorie, String.valueOf(item.firstSectionCalorie)));
            holder.subtitleView.setText(item.primaryCategoryName);
            // With hideJoinStatus the status text is hidden and the like icon is not loaded;
            // otherwise both follow item.joined.
            if (hideJoinStatus) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setText(context.getString(item.joined ?
                        StringResourceIds.course_card_status_joined : StringResourceIds.course_card_status_not_joined));
                ImageManager.loadPlaceholder(context, holder.likeButton,
                        item.joined ?
                                DrawableRes.likes_on : DrawableRes.likes_off, false);
            }

            //标签的最后一项通常会是用来显示支付
            if (purchasedIds.contains(item.id)) {
                // Purchase status comes before price, so a bought course shows the done text even
                // if it has a coin price. Drawables are cleared in both text-only branches because
                // a recycled holder may still show the coin icon.
                holder.priceView.setText(context.getString(StringResourceIds.course_buy_done));
                holder.priceView.setCompoundDrawables(null, null, null, null);
            } else if (item.coin == 0) {
                holder.priceView.setText(context.getString(StringResourceIds.coin_free));
                holder.priceView.setCompoundDrawables(null, null, null, null);
            } else {
                holder.priceView.setText(String.valueOf(item.coin));
                Drawable dw = context.getResources().getDrawable(DrawableRes.coin_price);
                // setCompoundDrawables draws nothing without bounds, so the coin icon is first
                // given its minimum size.
                dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                holder.priceView.setCompoundDrawables(dw, null, null, null);
            }

            //布局对齐
            if (cardWidth != 0) {
                // The right margin is half of what is left of a quarter of the measured width
                // after a 72dp block; e.g. with cardWidth 1000 and dpToPx giving 216, it is (250 -
                // 216) / 2 = 17 pixels.
                int padding = (cardWidth / 4 - NetworkUtils.dpToPx(context, 72f)) / 2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.priceView
                        .getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin, padding, params.bottomMargin);
                holder.priceView.setLayoutParams(params);
            }

        } else if (viewHolder instanceof LoadFooterViewHolder) {
            ((LoadFooterViewHolder) viewHolder).spaceView.setVisibility(View.VISIBLE);
        } else if (viewHolder instanceof SearchHeaderViewHolder) {
            // Each of the five rows is built only when needed and is otherwise just restyled from
            // selectedIndices, so existing tag views and their click listeners are reused across
            // rebinds.
            SearchHeaderViewHolder holder = (SearchHeaderViewHolder) viewHolder;
            TextView tag;
            int i;
            
            // The category row is rebuilt when it is empty or its size no longer matches
            // categories; otherwise its tags are only restyled. Rebuilt tags are styled from
            // selectedIndices.
            if (categories != null && (holder.categoryList.getChildCount() == 0
                    || holder.categoryList.getChildCount() != categories.size())) {
                holder.categoryList.removeAllViews();

                for (i = 0; i != categories.size(); ++i) {
                    tag = createTagView(((CategoryItem) categories.get(i)).name, INDEX_CATEGORY_LIST, i);
                    setSelectedStyle(selectedIndices[INDEX_CATEGORY_LIST] == i, tag);
                    
                    holder.categoryList.addView(tag);
                }
                // Margins are set in a second pass because a TextView created in code has no
                // layout params until addView gives it default LinearLayout ones.
                for (i = 0; i != holder.categoryList.getChildCount(); ++i) {
                    tag = (TextView) holder.categoryList.getChildAt(i);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tag.getLayoutParams();
                    param.setMargins(param.leftMargin, param.topMargin, NetworkUtils.dpToPx(context,8f),
                            param.bottomMargin);
                    tag.setLayoutParams(param);
                }
            } else {
                for (i = 0; i != holder.categoryList.getChildCount(); ++i) {
                    tag = (TextView) holder.categoryList.getChildAt(i);
                    setSelectedStyle(selectedIndices[INDEX_CATEGORY_LIST] == i, tag);
                }
            }

            // Body parts follow the same rule as categories: the row is rebuilt when it is empty
            // or its size differs from the list.
            if (bodyParts != null && (holder.bodyPartList.getChildCount() == 0
                    || holder.bodyPartList.getChildCount() != bodyParts.size())) {
                holder.bodyPartList.removeAllViews();

                for (i = 0; i != bodyParts.size(); ++i) {
                    tag = createTagView(((BodyPartItem) bodyParts.get(i)).partName, INDEX_BODY_PART_LIST, i);
                    setSelectedStyle(selectedIndices[INDEX_BODY_PART_LIST] == i, tag);
                    
                    holder.bodyPartList.addView(tag);
                }
                
                for (i = 0; i != holder.bodyPartList.getChildCount(); ++i) {
                    tag = (TextView) holder.bodyPartList.getChildAt(i);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tag.getLayoutParams();
                    param.setMargins(param.leftMargin, param.topMargin, NetworkUtils.dpToPx(context,8f),
                            param.bottomMargin);
                    tag.setLayoutParams(param);
                }
            } else {
                for (i = 0; i != holder.bodyPartList.getChildCount(); ++i) {
                    tag = (TextView) holder.bodyPartList.getChildAt(i);
                    setSelectedStyle(selectedIndices[INDEX_BODY_PART_LIST] == i, tag);
                }
            }

            // Unlike the two rows above, the time, calorie and coin rows are filled only while
            // empty and are otherwise just restyled, whatever the current list size.
            if (timeTags != null && holder.timeList.getChildCount() == 0) {
                for (i = 0; i != timeTags.size(); ++i) {
                    holder.timeList.addView(createTagView((String) timeTags.get(i), INDEX_TIME_LIST, i));
                }
                
                // Selection style and the 8dp right margin are applied after all tags are added,
                // for the same layout-params reason as in the category row.
                for (i = 0; i != holder.timeList.getChildCount(); ++i) {
                    tag = (TextView) holder.timeList.getChildAt(i);
                    setSelectedStyle(selectedIndices[INDEX_TIME_LIST] == i, tag);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tag.getLayoutParams();
                    param.setMargins(param.leftMargin, param.topMargin, NetworkUtils.dpToPx(context,8f),
                            param.bottomMargin);
                    tag.setLayoutParams(param);
                }
            } else {
                for (i = 0; i != holder.timeList.getChildCount(); ++i) {
                    tag = (TextView) holder.timeList.getChildAt(i);
                    setSelectedStyle(selectedIndices[INDEX_TIME_LIST] == i, tag);
                }
            }

            if (calorieTags != null && holder.calorieList.getChildCount() == 0) {
                for (i = 0; i != calorieTags.size(); ++i) {
                    holder.calorieList.addView(createTagView((String) calorieTags.get(i), INDEX_CALORIE_LIST, i));
                }
                
                for (i = 0; i != holder.calorieList.getChildCount(); ++i) {
                    tag = (TextView) holder.calorieList.getChildAt(i);
                    setSelectedStyle(selectedIndices[INDEX_CALORIE_LIST] == i, tag);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tag.getLayoutParams();
                    param.setMargins(param.leftMargin, param.topMargin, NetworkUtils.dpToPx(context,8f),
                            param.bottomMargin);
                    tag.setLayoutParams(param);
                }
            } else {
                for (i = 0; i != holder.calorieList.getChildCount(); ++i) {
                    tag = (TextView) holder.calorieList.getChildAt(i);
                    setSelectedStyle(selectedIndices[INDEX_CALORIE_LIST] == i, tag);
                }
            }

            // Coin tags are built here whether or not SearchHeaderViewHolder hid the coin layout.
            if (coinTags != null && holder.coinList.getChildCount() == 0) {
                for (i = 0; i != coinTags.size(); ++i) {
                    holder.coinList.addView(createTagView((String) coinTags.get(i), INDEX_COIN_LIST, i));
                }
                
                for (i = 0; i != holder.coinList.getChildCount(); ++i) {
                    tag = (TextView) holder.coinList.getChildAt(i);
                    setSelectedStyle(selectedIndices[INDEX_COIN_LIST] == i, tag);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tag.getLayoutParams();
                    param.setMargins(param.leftMargin, param.topMargin, NetworkUtils.dpToPx(context,8f),
                            param.bottomMargin);
                    tag.setLayoutParams(param);
                }
            } else {
                for (i = 0; i != holder.coinList.getChildCount(); ++i) {
                    tag = (TextView) holder.coinList.getChildAt(i);
                    setSelectedStyle(selectedIndices[INDEX_COIN_LIST] == i, tag);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when hasHeader is set, and the last position is the footer
        // only when hasFooter is set; every other position is a course card.
        if (position == 0) {
            return hasHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CELL;
        } else if (position == getItemCount() - 1 && hasFooter) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_CELL;
    }

    @Override
    public int getItemCount() {
        // Adds one slot each for the header and the footer; e.g. 3 courses with both gives 5.
        return courses.size() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    /**
     * Changes the item count and the position offset at once, without notifying the RecyclerView.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    /**
     * Selected tags get white text on the primary colour, and unselected ones go back to the
     * setting text colour and the unselected background, so this can be applied repeatedly to the
     * same view.
     */
    public final void setSelectedStyle(boolean isSelected, TextView tagView) {
        if (isSelected) {
            tagView.setTextColor(context.getResources().getColor(ColorRes.white));
            tagView.setBackground(new ColorDrawable(context.getResources().getColor(ColorRes.colorPrimary)));
        } else {
            tagView.setTextColor(context.getResources().getColor(ColorRes.setting_text));
            tagView.setBackground(context.getResources().getDrawable(DrawableIds.search_unselected));
        }
    }

    /**
     * Builds one clickable tag for group tagGroupIndex at indexInGroup; its text goes through a
     * format string, and it starts unselected so callers can restyle it from selectedIndices.
     */
    public final TextView createTagView(String tag, int tagGroupIndex, int indexInGroup) {
        TextView tagView = new TextView(context);
        tagView.setText(context.getString(StringResourceIds.course_search_tag, tag));

        int padding = NetworkUtils.dpToPx(context, 8f);
        int paddingVer = NetworkUtils.dpToPx(context, 4f);
        tagView.setPadding(padding, paddingVer, padding, paddingVer);
        // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
        // it a second time.
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimension(DimensionIds.search_course_text_size));
        setSelectedStyle(false, tagView);

        tagView.setOnClickListener(new TagClickListener(indexInGroup, tagGroupIndex));

        return tagView;
    }

    public ArrayList<CourseItem> getCourses() {
        return courses;
    }

    public ArrayList getPurchasedIds() {
        return purchasedIds;
    }

    /**
     * Returns the live array that tag clicks update.
     */
    public int[] getSelectedIndices() {
        return selectedIndices;
    }

    public boolean isFooterShown() {
        return hasFooter;
    }

    public interface OnCourseActionListener {
        void onCourseClick(int position);

        void onJoinClick(int position);
    }

    /**
     * Receives five strings ordered by the INDEX_ constants, each empty for a group with no
     * selection.
     */
    public interface OnSearchFilterListener {
        void onSearchFilter(String[] filters);
    }

}
