package scratch;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.*;
import android.hardware.Camera;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
  @Test public void probe() throws Exception {
    byte[] d = new byte[64*48*3/2];
    YuvImage y = new YuvImage(d, ImageFormat.NV21, 64, 48, null);
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    System.out.println("jpeg ok " + y.compressToJpeg(new Rect(0,0,64,48), 90, o) + " " + o.size());
    Camera.CameraInfo ci = new Camera.CameraInfo(); ci.facing = 1; ci.orientation = 270;
    ShadowCamera.addCameraInfo(0, ci);
    System.out.println("n=" + Camera.getNumberOfCameras());
    Camera c = Camera.open(0);
    Camera.Parameters p = c.getParameters();
    System.out.println("size=" + p.getPreviewSize() + " sizes=" + p.getSupportedPreviewSizes());
    if (p.getPreviewSize()!=null) System.out.println(p.getPreviewSize().width+"x"+p.getPreviewSize().height);
    p.setPreviewSize(640,480); c.setParameters(p);
    System.out.println(c.getParameters().getPreviewSize().width);
    System.out.println("clock " + SystemClock.elapsedRealtime() + " " + System.currentTimeMillis());
  }
}
