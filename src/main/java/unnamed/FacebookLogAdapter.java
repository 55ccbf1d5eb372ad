/*
 * Shows CourseLogItem entries in a RecyclerView, one row each, with a date line and a detail line.
 * The owner supplies the logs, the course names keyed by int course id and the titles keyed by
 * user id through the setters. The constructor starts all of them empty, so the list begins with
 * zero rows. Type 0 rows describe a course and are clickable, opening CourseDetailActivity; type 1
 * rows show a running distance and are not clickable.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.velberia.fitness.fitness.ui.CourseDetailActivity;

public class FacebookLogAdapter extends RecyclerView.Adapter {
   public Context context;
   public ArrayList logs;
   public SparseArray courseNames;
   /**
    * A single Calendar is shared by every bind, and each bind overwrites its time before reading
    * fields.
    */
   public Calendar calendar;
   public HashMap titles;

   public FacebookLogAdapter(Context context) {
      this.context = context;
      this.logs = new ArrayList();
      this.courseNames = new SparseArray();
      this.titles = new HashMap();
      this.calendar = Calendar.getInstance();
   }

   public int getItemCount() {
      return this.logs.size();
   }

   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if(holder instanceof FacebookLogAdapter.LogViewHolder) {
         FacebookLogAdapter.LogViewHolder logHolder = (FacebookLogAdapter.LogViewHolder)holder;
         CourseLogItem item = (CourseLogItem)this.logs.get(position);
         this.calendar.setTimeInMillis(item.timeMillis);
         // The Calendar fields read are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and MINUTE. MONTH
         // is zero-based, hence the +1, so January's 0 shows as 1.
         logHolder.dateView.setText(this.context.getString(StringResourceIds.facebook_log_date_format, new Object[]{Integer.valueOf(this.calendar.get(1)), Integer.valueOf(1 + this.calendar.get(2)), Integer.valueOf(this.calendar.get(5)), Integer.valueOf(this.calendar.get(11)), Integer.valueOf(this.calendar.get(12))}));
         // Item types other than 0 and 1 leave the detail text, clickability and image as the
         // recycled row last had them.
         if(item.type == 0) {
            // Titles are looked up by userId, and course names by courseId narrowed to int.
            logHolder.detailView.setText(this.context.getString(StringResourceIds.facebook_log_course, new Object[]{this.titles.get(item.userId), this.courseNames.get((int)item.courseId)}));
            logHolder.layout.setClickable(true);
            logHolder.imageView.setVisibility(View.VISIBLE);
         } else if(item.type == 1) {
            // The decimal separator is forced to '.' whatever the locale, and two decimals are
            // always shown, so 3.5 shows as "3.50km" and 0.25 as "0.25km".
            DecimalFormat format = new DecimalFormat("##0.00");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            format.setDecimalFormatSymbols(symbols);
            logHolder.detailView.setText(this.context.getString(StringResourceIds.facebook_log_running, new Object[]{this.titles.get(item.userId), format.format(item.distance) + "km"}));
            logHolder.layout.setClickable(false);
            // INVISIBLE hides the arrow image but keeps its space in the row layout.
            logHolder.imageView.setVisibility(View.INVISIBLE);
         }
      }

   }

   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // viewType is ignored, so every row uses the same layout and holder class.
      return new FacebookLogAdapter.LogViewHolder(LayoutInflater.from(this.context).inflate(LayoutRes.item_facebook_log, parent, false));
   }

   public void setCourseNames(SparseArray courseNames) {
      this.courseNames = courseNames;
   }

   /**
    * The setters only swap references and do not notify the adapter, so the caller must trigger a
    * refresh.
    */
   public void setLogs(ArrayList logs) {
      this.logs = logs;
   }

   public void setTitles(HashMap titles) {
      this.titles = titles;
   }

   public class LogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public RelativeLayout layout;
      public TextView dateView;
      public TextView detailView;
      public ImageView imageView;

      public LogViewHolder(View itemView) {
         super(itemView);
         this.layout = (RelativeLayout)itemView.findViewById(ViewIds.log_layout);
         this.dateView = (TextView)itemView.findViewById(ViewIds.log_date);
         this.detailView = (TextView)itemView.findViewById(ViewIds.log_detail);
         this.imageView = (ImageView)itemView.findViewById(ViewIds.log_image);
         // Only the row layout listens for clicks, and bind toggles its clickability by item type.
         this.layout.setOnClickListener(this);
      }

      public void onClick(View view) {
         if(view.getId() == ViewIds.log_layout) {
            int position = this.getAdapterPosition();
            // getAdapterPosition returns -1 when the holder has no current position, for example
            // while it is being removed, and such clicks are dropped.
            if(position >= 0) {
               CourseLogItem item = (CourseLogItem)FacebookLogAdapter.this.logs.get(position);
               if(item.type == 0) {
                  Intent intent = new Intent(FacebookLogAdapter.this.context, CourseDetailActivity.class);
                  intent.putExtra("course_id", item.courseId);
                  // The name uses the same int-narrowed lookup as binding, so it can be null when
                  // the course id has no entry.
                  intent.putExtra("course_name", (String)FacebookLogAdapter.this.courseNames.get((int)item.courseId));
                  FacebookLogAdapter.this.context.startActivity(intent);
               }
            }
         }

      }
   }
}
