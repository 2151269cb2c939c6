/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur. The pixels are wrapped in an input
 * allocation and blurred into a second allocation of the same type, then copied back over the
 * source. Every RenderScript object that was created is destroyed in the finally block, whether or
 * not a step throws.
 */
package app.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {
    @TargetApi(18)
    public static Bitmap blurWithRenderScript(Context context, Bitmap source, int blurRadius) {
        RenderScript rs = null;
        Allocation inputAllocation = null;
        Allocation outputAllocation = null;
        ScriptIntrinsicBlur scriptIntrinsicBlur = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            inputAllocation = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(rs, inputAllocation.getType());
            // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
            scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            scriptIntrinsicBlur.setInput(inputAllocation);
            // ScriptIntrinsicBlur accepts only radii above 0 and up to 25, so a blurRadius outside
            // that range makes this call throw.
            scriptIntrinsicBlur.setRadius(blurRadius);
            scriptIntrinsicBlur.forEach(outputAllocation);
            outputAllocation.copyTo(source);
            // The returned bitmap is the same object as source, now overwritten, so the caller
            // gets no untouched copy.
            return source;
        } finally {
            if (rs != null) {
                rs.destroy();
            }
            if (inputAllocation != null) {
                inputAllocation.destroy();
            }
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }
            if (scriptIntrinsicBlur != null) {
                scriptIntrinsicBlur.destroy();
            }
        }
    }
}
