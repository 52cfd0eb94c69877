// Stands in for the RenderScript runtime that Robolectric lacks: the context's identity. Robolectric's own
// shadow builds each context without its type, flags and SDK version, so RenderScript.create never finds the
// process context again and every caller gets a context of its own; on a device (API 23+) the callers share
// one, and allocations made in it may be bound to any script made in it. This shadow records the three values
// as the runtime's internalCreate does, so create() hands back the shared process context.
package com.sollazo.host;

import android.content.Context;
import android.renderscript.RenderScript;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(RenderScript.class)
public class ShadowRenderScript extends org.robolectric.shadows.ShadowRenderScript {
    @Implementation
    protected static RenderScript internalCreate(Context ctx, int sdkVersion, RenderScript.ContextType ct, int flags) {
        // Robolectric's own create first, then only the three fields it leaves unset.
        RenderScript rs = org.robolectric.shadows.ShadowRenderScript.internalCreate(ctx, sdkVersion, ct, flags);
        // These are private fields of the platform class, set by reflection; a field that is not
        // found fails here at run time.
        ReflectionHelpers.setField(rs, "mContextType", ct);
        ReflectionHelpers.setField(rs, "mContextFlags", flags);
        ReflectionHelpers.setField(rs, "mContextSdkVersion", sdkVersion);
        return rs;
    }
}
