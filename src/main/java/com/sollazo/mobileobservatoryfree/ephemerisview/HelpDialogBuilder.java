/*
 * Assembles a scrollable help view in one call to build: a title with the object's name, the
 * optional text from setText, then one line per moon. setText must be called before build to have
 * any effect. A resource id of zero or below, including the default -1, skips the text block, and
 * a null moon list skips the moon lines.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;

/**
 * Builds the help of a moons page: the help text, then each moon with its icon, its name and
 * its short description, for the framed help dialog.
 */
public class HelpDialogBuilder {

	private final Context context;
	private final CelestialObject celestialObject;
	private final DatePositionModel model;
	// the larger layout (tablets)
	private final boolean extendedSize;
	private final ObjectList moons;
	private int textResId = -1;

	public HelpDialogBuilder(Context context, CelestialObject celestialObject, DatePositionModel model,
			boolean extendedSize, ObjectList moons) {
		this.context = context;
		this.celestialObject = celestialObject;
		this.model = model;
		this.extendedSize = extendedSize;
		this.moons = moons;
	}

	public void setText(int textResId) {
		this.textResId = textResId;
	}

	public View build() {
		// This padding sets every gap. With extendedSize it is 16 px around the layout, 8 px above
		// each moon line and 16 px left of its text; otherwise these are 8, 4 and 8 px.
		int padding = extendedSize ? 16 : 8;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setTextAppearance(context, R.style.TextViewTableRowHeader);
		title.setText(celestialObject.getName(context));
		layout.addView(title);

		if (textResId > 0) {
			TextView help = new TextView(context);
			help.setTextAppearance(context, R.style.TextViewNormal);
			help.setText(Html.fromHtml(context.getString(textResId)));
			layout.addView(help);
		}

		if (moons != null) {
			for (CelestialObject moon : moons) {
				// Each moon's coordinates are computed for the model's current time before its
				// icon and info text are read from the same object.
				moon.getCoordinates(model.getDatePosition());
				LinearLayout line = new LinearLayout(context);
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setGravity(Gravity.CENTER_VERTICAL);
				line.setPadding(0, padding / 2, 0, 0);
				ImageView icon = new ImageView(context);
				icon.setImageResource(moon.getIconResource(context));
				line.addView(icon);
				TextView text = new TextView(context);
				text.setTextAppearance(context, R.style.TextViewNormal);
				text.setPadding(padding, 0, 0, 0);
				text.setText(Html.fromHtml("<b>" + moon.getName(context) + "</b> " + moon.getInfoText(context)));
				line.addView(text);
				layout.addView(line);
			}
		}

		// A ScrollView takes a single child, so the whole vertical layout goes in as that child,
		// and a long moon list can scroll.
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(layout);
		return scrollView;
	}
}
