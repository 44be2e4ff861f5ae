/*
 * Paints the paragraph list of a P0.j_2 onto a canvas one paragraph at a time, calling canvas.d
 * with each paragraph's height after drawing it, between the opening canvas.p and closing canvas.h
 * calls. An f2_2 brush is handed unchanged to every paragraph through paintLines. An a2_2 brush
 * instead yields one Shader sized to the whole block, and its local matrix is moved up by each
 * paragraph's height to match the canvas.d offsets. With several paragraphs, any other brush draws
 * nothing.
 */
package app.compose.text;

import android.graphics.Matrix;
import android.graphics.Shader;

import java.util.List;

import r0.a2_2;
import r0.c2_2;
import r0.f2_2;
import r0.n0_2;
import r0.o0_2;
import r0.q0_2;

public abstract class ParagraphPainter {
  public static final void paint(P0.j_2 $this$paint, q0_2 canvas, n0_2 brush, float alpha, c2_2 shadow, a1.k_2 textDecoration, t0.h_2 drawStyle, int blendMode) {
    canvas.p();
    // With zero or one paragraph, any brush type goes unchanged to paintLines.
    if ($this$paint.w().size() <= 1) {
      paintLines($this$paint, canvas, brush, alpha, shadow, textDecoration, drawStyle, blendMode);
    } else {
      if (brush instanceof f2_2) {
        paintLines($this$paint, canvas, brush, alpha, shadow, textDecoration, drawStyle, blendMode);
      } else if (brush instanceof a2_2) {
        List paragraphs = $this$paint.w();
        int size = paragraphs.size();
        float width = 0.0F;
        float height = 0.0F;
        for (int i = 0; i < size; i++) {
          P0.q_2 it = (P0.q_2) paragraphs.get(i);
          height += it.e().getHeight();
          // Height sums and width takes the maximum, so heights 20 and 30 with widths 100 and 80
          // give a 100 by 50 shader size.
          width = Math.max(width, it.e().getWidth());
        }
        Shader shader = ((a2_2) brush).b(q0.n_2.a(width, height));
        Matrix shaderTransform = new Matrix();
        // Starts from the shader's current local matrix, so the offsets below are added to it
        // rather than replacing it.
        shader.getLocalMatrix(shaderTransform);
        List paragraphsToDraw = $this$paint.w();
        int size3 = paragraphsToDraw.size();
        for (int i = 0; i < size3; i++) {
          P0.q_2 it = (P0.q_2) paragraphsToDraw.get(i);
          it.e().o(canvas, o0_2.a(shader), alpha, shadow, textDecoration, drawStyle, blendMode);
          canvas.d(0.0F, it.e().getHeight());
          // Offsets accumulate: after paragraphs of height 20 and 30, the matrix has moved by -20
          // and then by -50 in total.
          shaderTransform.postTranslate(0.0F, -it.e().getHeight());
          shader.setLocalMatrix(shaderTransform);
        }
      }
    }
    canvas.h();
  }

  private static final void paintLines(P0.j_2 $this$paintLines, q0_2 canvas, n0_2 brush, float alpha, c2_2 shadow, a1.k_2 textDecoration, t0.h_2 drawStyle, int blendMode) {
    List paragraphs = $this$paintLines.w();
    int size = paragraphs.size();
    int i = 0;
    while (i < size) {
      P0.q_2 it = (P0.q_2) paragraphs.get(i);
      it.e().o(canvas, brush, alpha, shadow, textDecoration, drawStyle, blendMode);
      canvas.d(0.0F, it.e().getHeight());
      i++;
    }
  }
}
