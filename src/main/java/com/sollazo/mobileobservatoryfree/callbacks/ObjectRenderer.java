/*
 * Points a DatePositionModel at one object. render sets the model's date from object and selects
 * body, then takes a sky position: either body's own or, for types 17 and 36, the halfway point
 * between body and secondBody. It passes that position through AstroMath.toHorizontal with
 * ephemerisSourceB and centres the view there, using a field of view picked by type. Both body
 * positions are computed for secondObject, while the model's date comes from object.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.PositionInterpolator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

class ObjectRenderer implements Renderer {
    final Context context;
    final DatePosition object;
    final CelestialObject body;
    final int type;
    final DatePosition secondObject;
    final CelestialObject secondBody;

    ObjectRenderer(DatePositionModel model, Context context, DatePosition object, CelestialObject body, int type, DatePosition secondObject, CelestialObject secondBody) {
        this.context = context;
        this.object = object;
        this.body = body;
        this.type = type;
        this.secondObject = secondObject;
        this.secondBody = secondBody;
    }

    @Override
    public void render(DatePositionModel model) {
        model.setDatePosition(context, object);
        model.setSelectedObject(body, null);
        Vector3 pos = new Vector3();
        // Types 17 and 36 are centered midway between both objects
        if (type == 17 || type == 36) {
            new PositionInterpolator(body.getPosition(secondObject), secondBody.getPosition(secondObject)).interpolate(0.5, pos);
        } else {
            pos = body.getPosition(secondObject);
        }
        Vector3 res = new Vector3();
        AstroMath.toHorizontal(secondObject, pos, res, ObjectCoordinatesManager.ephemerisSourceB);
        double mx = res.getX();
        double my = res.getY();
        // Type 34 halves the vertical coordinate before centring.
        if (type == 34) my /= 2;
        // The field of view is 5 for types 17, 18, 34 and 36; 60 for 21, 25, 26 and 27; 30 for 35;
        // and 2.5 for any other type.
        float fov = 5f;
        switch (type) {
            case 17:
            case 18:
            case 34:
            case 36:
                break;
            case 21:
            case 25:
            case 26:
            case 27:
                fov = 60f;
                break;
            case 35:
                fov = 30f;
                break;
            default:
                fov = 2.5f;
                break;
        }

        model.setFieldOfView(fov, true, false, true);
        model.centerOn(mx, my, false);

    }

}
