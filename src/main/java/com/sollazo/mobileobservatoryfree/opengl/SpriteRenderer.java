/*
 * Uploads bitmaps as OpenGL textures and draws a single textured quad in screen space. Both load
 * methods generate a texture name into one shared slot, upload the bitmap with linear filtering
 * and recycle it. deleteTexture deletes whatever name that slot holds. drawSprite sets its own
 * orthographic projection that keeps the screen's aspect ratio, draws the quad, then restores both
 * matrices and resets the depth test, lighting and blending.
 */
package com.sollazo.mobileobservatoryfree.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SpriteRenderer {

    /**
     * One slot shared by both load methods. Each load overwrites the previous name, so
     * deleteTexture only frees the latest one.
     */
    private final int textureIds[] = new int[1];

    private static FloatBuffer toFloatBuffer(float array[]) {
        // Four bytes per float in a direct, native-order buffer. The position is reset to 0 after
        // the put so GL reads from the first value.
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        fb.position(0);
        return fb;
    }

    public int loadTexture(GL10 gl, Context context, int resourceId) {
        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), resourceId);

        // Only one texture is generated
        gl.glGenTextures(1, textureIds, 0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // Linear minification needs no mipmaps, so only level 0 is uploaded.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // The decoded bitmap is only needed for the upload and is released here.
        bitmap.recycle();

        return textureIds[0];
    }

    public int loadTextureFromBitmap(GL10 gl, Context context, Bitmap bitmap) {
        // Only one texture is generated
        gl.glGenTextures(1, textureIds, 0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // The caller's bitmap is recycled, so callers must not use it after this call.
        bitmap.recycle();

        return textureIds[0];
    }


    public void deleteTexture(GL10 gl) {
        gl.glDisable(GL10.GL_TEXTURE_2D);

        gl.glDeleteTextures(1, textureIds, 0);
    }


    /**
     * Dessine un sprite (image 2D) 
     * aux coordonnées spécifiées
     */
    public void drawSprite(GL10 gl, double x, double y, float z, float w, float h, int textureId, double radius, float ratio, float angle,
                           float r, float g, float b, float a) {

        // buffer d'origine 
        float squareVertices[] = {-1.0f, -1.0f, 0.0f,      // triangle 1
                1.0f, -1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                1.0f, 1.0f, 0.0f};     // triangle 2

        // Map the bottom-left corner to (0,0) and top-right corner to (1,1)
        float textureBuffer[] = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f};

        // x and y are pixel offsets from the screen centre, scaled so the shorter side spans -1 to
        // 1. With w 1080 and h 1920, x 270 gives xx 0.5, and y 480 gives yy 0.5 * 1.778 = 0.889.
        // Each is a quarter of its side from the centre.
        float wh = h / w;
        float xx = (float) (x * 2.0 / w);
        float yy = (float) (y * 2.0 / h);

               if (h > w) {
            yy = yy * wh;
        } else {
            xx = xx / wh;
        }


        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        // Blending adds the sprite color to the existing color scaled by one minus the sprite
        // color.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);

        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_CULL_FACE);

        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        float left, right, bottom, top;
        // The ortho box spans -1 to 1 on the shorter side and ±wh or ±1/wh on the longer one,
        // matching how xx and yy were scaled above.
        if (h > w) {
            left = -1;
            right = 1;
            bottom = -wh;
            top = wh;
        } else {
            left = -1 / wh;
            right = 1 / wh;
            bottom = -1;
            top = 1;
        }

        // Visible eye-space depths run from 1.5 down to -1.5e6. With the -z translation below, a
        // sprite is kept only for z between -1.5 and 1.5e6.
        gl.glOrthof(left, right, bottom, top, -1.5f, 1.5e6f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        gl.glTranslatef(xx, yy, -z);
        float dx, dy;
        // The quad spans 0.1 times radius in x, and that times ratio in y. The later glRotatef
        // acts on the vertices before this scale, because the last matrix call is applied to
        // vertices first.
        dx = (float) (0.1f * radius);
        dy = dx * ratio;
        gl.glScalef(dx, dy, 1.0f);

        gl.glRotatef(angle, 0, 0, 1);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, toFloatBuffer(squareVertices));
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(textureBuffer));
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glColor4f(r, g, b, a);

        // The four strip vertices (bottom-left, bottom-right, top-left, top-right) form two
        // triangles covering the square.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // Restaure les anciennes valeurs 
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();

        // These are set unconditionally rather than restored to their earlier state. Texturing,
        // the client arrays and the glColor4f color stay as set, and the matrix mode is left at
        // MODELVIEW.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_BLEND);
    }
}
