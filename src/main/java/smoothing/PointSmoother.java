package smoothing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * Smooths a closed ring of points by blending each point with its two neighbours, and draws the
 * ring as a closed curve.
 */
public class PointSmoother {

    private final PointF[] buffer;
    private final Path path = new Path();

    public PointSmoother(int count) {
        buffer = new PointF[count];
        for (int i = 0; i < count; i++) buffer[i] = new PointF();
    }

    public void setPoint(PointF point, float x, float y) {
        point.set(x, y);
    }

    /** Each point keeps factor of itself and takes the rest from the mean of its neighbours. */
    public void smooth(PointF[] points, double factor) {
        int n = Math.min(points.length, buffer.length);
        if (n < 3) return;
        for (int i = 0; i < n; i++) {
            PointF prev = points[(i + n - 1) % n], next = points[(i + 1) % n];
            buffer[i].set((float) (points[i].x * factor + (prev.x + next.x) / 2 * (1 - factor)),
                    (float) (points[i].y * factor + (prev.y + next.y) / 2 * (1 - factor)));
        }
        for (int i = 0; i < n; i++) points[i].set(buffer[i]);
    }

    /** Draws the ring through points as a closed curve; fewer than 3 points draw a dot at center. */
    public void drawPoints(Canvas canvas, PointF[] points, Paint paint, PointF center) {
        int n = points.length;
        if (n < 3) {
            canvas.drawPoint(center.x, center.y, paint);
            return;
        }
        path.reset();
        PointF last = points[n - 1];
        path.moveTo((last.x + points[0].x) / 2, (last.y + points[0].y) / 2);
        for (int i = 0; i < n; i++) {
            PointF p = points[i], next = points[(i + 1) % n];
            path.quadTo(p.x, p.y, (p.x + next.x) / 2, (p.y + next.y) / 2);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
