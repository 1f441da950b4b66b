// Stand-in for BGA QRCode's QRCodeView (obfuscated name d.a.a.a.e_2 used by the app): a View that opens the
// device camera (android.hardware.Camera), shows its preview with a scan rectangle, hands each preview frame
// to the subclass's decoder while spotting, and gives the text to the delegate's s() on the main thread;
// a camera that can't be opened goes to the delegate's n().
package d.a.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public abstract class e_2 extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** Delegate */
    public interface c_2 {
        /** onScanQRCodeSuccess */
        void s(String result);

        /** onScanQRCodeOpenCameraError */
        void n();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView preview;
    private final Paint rectPaint = new Paint();
    private Camera camera;
    private c_2 delegate;
    private boolean surfaceReady;
    private boolean showRect;
    private boolean spotting;

    public e_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStrokeWidth(4);
    }

    /** Decodes one frame's luminance; null when it holds no code. */
    protected abstract String decode(byte[] data, int width, int height);

    public void setDelegate(c_2 delegate) {
        this.delegate = delegate;
    }

    /** startCamera */
    public void g() {
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) delegate.n();
            return;
        }
        if (surfaceReady) startPreview();
    }

    /** showScanRect */
    public void f() {
        showRect = true;
        invalidate();
    }

    /** startSpot */
    public void j() {
        spotting = true;
        if (camera != null) camera.setPreviewCallback(this);
    }

    /** stopSpot */
    public void m() {
        spotting = false;
        if (camera != null) camera.setPreviewCallback(null);
    }

    /** hiddenScanRect */
    public void c() {
        showRect = false;
        invalidate();
    }

    /** stopCamera */
    public void l() {
        m();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** onDestroy */
    public void e() {
        l();
        delegate = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            if (delegate != null) delegate.n();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (!spotting || camera == null || data == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        final String result = decode(data, size.width, size.height);
        if (result == null) return;
        // One result per startSpot, as the scanner stops spotting once it has found a code.
        m();
        mainHandler.post(() -> {
            if (delegate != null) delegate.s(result);
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showRect) return;
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, rectPaint);
    }
}
