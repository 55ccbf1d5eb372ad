/*
 * Holds one action entry as a mutable record of id, title, subtitle, icon and an untyped list of
 * sub items, and builds a display string from whichever parts are present; every convenience
 * constructor chains down to the four-argument one, so all fields pass through their setters.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Action item with an id, icon, title and subtitle.
 *
 */
public class ActionItem2 {

	// Action title
	private CharSequence title;
	public final CharSequence getTitle()
	{
		return title;
	}
	public final void setTitle(CharSequence title)
	{
		this.title = title;
	}

	// Action subtitle
	private CharSequence subtitle;
	public final CharSequence getSubtitle()
	{
		return subtitle;
	}
	public final void setSubtitle(CharSequence subtitle)
	{
		this.subtitle = subtitle;
	}

	// Action icon
	private Drawable icon;
	public final Drawable getIcon()
	{
		return icon;
	}
	public final void setIcon(Drawable icon)
	{
		this.icon = icon;
	}

	// Action id
	private long id = -1;
	public final long getId()
	{
		return id;
	}
	public final void setId(long id)
	{
		this.id = id;
	}

	// sub items
	public ArrayList subItems = new ArrayList<>();

	// Constructors
	public ActionItem2(long id)
	{
		// A one-argument item gets an empty title and null subtitle and icon, so toString yields
		// an empty string until a title, subtitle or icon is set.
		this(id, "");
	}

	public ActionItem2(long id, CharSequence title)
	{
		this(id, title, null);
	}

	public ActionItem2(long id, CharSequence title, CharSequence subtitle)
	{
		this(id, title, subtitle, null);
	}

	public ActionItem2(long id, CharSequence title, CharSequence subtitle, Drawable icon)
	{
		this.setId(id);
		this.setTitle(title);
		this.setSubtitle(subtitle);
		this.setIcon(icon);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(title))
		{
			sb.append(title);
		}
		// The separating space is added only when both parts are non-empty, e.g. title "Squat" and
		// subtitle "3 sets" give "Squat 3 sets", while a subtitle alone is returned without a
		// leading space.
		if (!TextUtils.isEmpty(subtitle))
		{
			if (!TextUtils.isEmpty(title))
			{
				sb.append(" ");
			}
			sb.append(subtitle);
		}
		// The icon placeholder appears only when neither text part produced anything.
		if (icon != null && sb.length() == 0)
		{
			sb.append("(action icon)");
		}
		return sb.toString();
	}
}
