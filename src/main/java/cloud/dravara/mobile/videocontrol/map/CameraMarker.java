/*
 * Map marker for a public camera, keeping the camera object and a text description that toString
 * also returns. The constructor builds the marker's MarkerOptions right away, placed at the given
 * coordinates with an empty title. Every CameraMarker uses one static icon, rasterized from a
 * vector drawable on first use and kept for the life of the class.
 */
package cloud.dravara.mobile.videocontrol.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import cloud.dravara.mobile.videocontrol.R;
import cloud.dravara.mobile.videocontrol.api.pojo.PublicCamera;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class CameraMarker extends AbstractMarker {

    private String description;
    private PublicCamera camera;

    // Shared by all items.
    private static BitmapDescriptor cameraIcon = null;

    public CameraMarker(Context c, PublicCamera camera, String description, double lat, double lon) {
        super(lat, lon);

        this.camera = camera;
        setDescription(description);

        // Must run before MarkerOptions is built, or the first marker would get a null icon.
        setBitmapDescriptor(c);
        LatLng latLng = new LatLng(getLatitude(), getLongitude());
        setMarker(new MarkerOptions().position(latLng).title("").icon(cameraIcon));
    }

    /**
     * Does nothing after the first call, so calling it early only moves the drawing work out of
     * the first marker's construction.
     */
    public static void setBitmapDescriptor(Context c) {
        // only create bitmap once.
        if (cameraIcon == null) {
            cameraIcon = getBitmapDescriptorFromVectorDrawable(c, R.drawable.videocontrol_single_marker);
        }
    }

    @Override
    public String toString() {
        return getDescription();
    }

    public String getDescription() {
        return description;
    }
    public PublicCamera getCamera() {
        return this.camera;
    }
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * From API 21 the vector is drawn at its intrinsic size into an ARGB_8888 bitmap, since
     * BitmapDescriptorFactory takes bitmaps, not vectors; below that the resource id is passed
     * straight through. The resource must be a VectorDrawable there, or the cast throws.
     */
    private static BitmapDescriptor getBitmapDescriptorFromVectorDrawable(Context context, @DrawableRes int drawableId) {
        BitmapDescriptor bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = (VectorDrawable) ContextCompat.getDrawable(context, drawableId);
            int h = vectorDrawable.getIntrinsicHeight();
            int w = vectorDrawable.getIntrinsicWidth();
            vectorDrawable.setBounds(0, 0, w, h);
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            vectorDrawable.draw(canvas);
            bitmap = BitmapDescriptorFactory.fromBitmap(bm);
        } else {
            bitmap = BitmapDescriptorFactory.fromResource(drawableId);
        }
        return bitmap;
    }
}
