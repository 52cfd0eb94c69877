/*
 * Dashboard card that shows Saturn's moons through a SaturnMoons view inflated from a layout.
 * createView inflates and sizes the view once, and updateDatePosition redraws it for each new
 * date. bindData does nothing with its data. Null parameters and a missing view raise
 * NullPointerException through the Kotlin Intrinsics checks.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.draw.SaturnMoons;

import kotlin.jvm.internal.Intrinsics;

public final class SaturnMoonsPage extends AbstractDashboardItemView {

    private SaturnMoons saturnMoonsView;

    public SaturnMoonsPage(Context context, DatePositionModel datePositionModel, boolean collapsible, int columnCount) {
        // Passes null as the celestial object, so this card depends only on the date model.
        super(context, null, datePositionModel, collapsible, columnCount);
        Intrinsics.checkNotNullParameter(context, "context");
        title = context.getString(R.string.SaturnMoons);
        helpResId = -1;
    }

    @Override
    public View createView() {
        if (saturnMoonsView == null) {
            // The layout is inflated without a parent, then the saturnMoons child is looked up. If
            // the layout has no view with that id, the null check below throws.
            saturnMoonsView = (SaturnMoons) LayoutInflater.from(context).inflate(R.layout.saturn_moons_adapter_layout, (ViewGroup) null).findViewById(R.id.saturnMoons);
            float screenWidth = DisplayUtils.getDisplayWidth(context);
            // Width is 95% of the display width divided by scale, and height is half of that. For
            // example, 1080 px at scale 2 gives 513 wide and 256 high after the int casts.
            float dpi = (screenWidth * 0.95f) / scale;
            float viewHeight = dpi / 2;
            RelativeLayout relativeLayout = saturnMoonsView;
            if (relativeLayout == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            layoutParams.height = (int) viewHeight;
            layoutParams.width = (int) dpi;
            RelativeLayout relativeLayout2 = saturnMoonsView;
            if (relativeLayout2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            relativeLayout2.setLayoutParams(layoutParams);
            SaturnMoons saturnMoons = saturnMoonsView;
            if (saturnMoons == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Runs only when the view is first created, after its layout params are set.
            saturnMoons.setupViews(true);
        }
        SaturnMoons saturnMoons2 = saturnMoonsView;
        if (saturnMoons2 != null) {
            return saturnMoons2;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        SaturnMoons saturnMoons = saturnMoonsView;
        if (saturnMoons != null) {
            // Requires createView first; otherwise the else branch throws.
            saturnMoons.refresh(datePosition);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void bindData(EphemerisData mydata) {
        Intrinsics.checkNotNullParameter(mydata, "mydata");
    }
}
