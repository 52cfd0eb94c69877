// Stands in for the RenderScript runtime that Robolectric lacks: loading a ScriptC script. Robolectric's host
// has no script compiler/driver (and Android 16's ScriptC check refuses scripts), so a ScriptC could not be
// built at all; here it is created and given an object id, as the runtime does. The kernels themselves are
// compiled bitcode that is not part of the sources (SkyRenderer2's "skyrenderer"), so their launches compute
// nothing: the output allocations keep what they hold (see ShadowAllocation).
package com.sollazo.host;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ScriptC.class)
public class ShadowScriptC {
    /**
     * Starts at 1000 and gives out each id once, across threads, so no two scripts share an id.
     */
    private static final AtomicLong nextId = new AtomicLong(1000);
    @RealObject
    private ScriptC realScript;

    @Implementation
    protected void __constructor__(RenderScript rs, Resources resources, int resourceID) {
        // Takes the place of the whole constructor: no resource is read, and only setID is called
        // on the real object.
        ReflectionHelpers.callInstanceMethod(realScript, "setID", ClassParameter.from(long.class, nextId.getAndIncrement()));
    }
}
