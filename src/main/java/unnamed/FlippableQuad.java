/*
 * Holds a quad's texture coordinates in a direct float buffer, which bindVertexAttributes gives to
 * GL as the texture-coordinate attribute. applyScale, setScaleWithReset and rotate recompute
 * values from the unchanged baseCoords. They drop earlier edits to the entries they write, while
 * translate adds to whatever the buffer already holds.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A quad shape that can be flipped horizontally or vertically by modifying texture coordinates.
 */
public class FlippableQuad extends GlShape {

  public float scaleFactor = 1.0f;
  public float scaleX = 1.0f;
  public float scaleY = 1.0f;
  public float translateX = 0.0f;
  public float translateY = 0.0f;
  public int rotationIndex = -1;

  public float zOffset = 0.0f;

  /* The initial texture coordinates (remains unchanged) */
  public float[] baseCoords;

  /* Texture coordinate buffer */
  public FloatBuffer coordBuffer;

  public FlippableQuad() {
     super();
    float quadCoords[] = {
      0.0f, 0.0f, // bottom left
      0.0f, 1.0f, // top left
      1.0f, 1.0f, // top right
      1.0f, 0.0f // bottom right
    };
    baseCoords = quadCoords;

    // Initialize the texture holder
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(quadCoords.length * 4);
    // GL reads the floats from native memory, so the buffer must be direct and in the platform
    // byte order.
    byteBuffer.order(ByteOrder.nativeOrder());

    coordBuffer = byteBuffer.asFloatBuffer();
    coordBuffer.put(quadCoords);
    ((Buffer) coordBuffer).position(0);
  }

  /*
   * Point the texture coordinate attribute at our buffer
   */
  @Override
  public void bindVertexAttributes() {
    super.bindVertexAttributes();
    ShaderProgram program = getProgram();
    if (program != null) {
      int tci = program.getTexCoordAttribute();
      GLES20.glVertexAttribPointer(tci, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
      GlChecks.checkError();
    }
  }

  public int getRotationIndex() {
    return rotationIndex;
  }

  // Convenience method; scale with default of resetting to original values (scaleWithReset=true)
  public void setScale(float x, float y) {
    setScaleWithReset(x, y, true);
  }

  /**
   * Scales only indices 3 to 6, which are the entries where baseCoords holds ones: setScale(2, 3)
   * yields 0,0, 0,3, 2,3, 2,0 if the rest hold base values. A false flag restores indices 0, 1, 2
   * and 7 from baseCoords; true leaves them as they are.
   */
  public void setScaleWithReset(float x, float y, boolean scaleWithReset) {
    scaleX = x;
    scaleY = y;
    coordBuffer.put(4, baseCoords[4] * scaleX);
    coordBuffer.put(6, baseCoords[6] * scaleX);
    coordBuffer.put(3, baseCoords[3] * scaleY);
    coordBuffer.put(5, baseCoords[5] * scaleY);

    if (!scaleWithReset) {
      for (int i = 0; i < 3; i++) {
        coordBuffer.put(i, baseCoords[i]);
      }
      coordBuffer.put(7, baseCoords[7]);
    }
  }

  public void applyScale(float x, float y) {
    scaleX = x;
    scaleY = y;
    for (int i = 0; i < 8; i = i + 2) {
      coordBuffer.put(i, baseCoords[i] * scaleX);
    }
    for (int i = 1; i < 8; i = i + 2) {
      coordBuffer.put(i, baseCoords[i] * scaleY);
    }
  }

  public void setRotationIndex(int index) {
    rotationIndex = index;
  }

  /**
   * Shifts accumulate on the current values: translate(0.5, 0) called twice moves every s by 1.0,
   * yet translateX reads 0.5.
   */
  public void translate(float x, float y) {
    translateX = x;
    translateY = y;
    for (int i = 0; i < 8; i = i + 2) {
      coordBuffer.put(i, coordBuffer.get(i) + translateX);
    }
    for (int i = 1; i < 8; i = i + 2) {
      coordBuffer.put(i, coordBuffer.get(i) + translateY);
    }
  }

  /**
   * Each vertex takes the base coordinates of the vertex increments steps after it, times the
   * current scale. With increments 1 the offset is 10, so at scale 1 bottom-left receives
   * top-left's (0, 1). The +8 keeps indices non-negative for increments down to -4.
   */
  public void rotate(int increments) {
    int offset = increments * 2 + 8;
    for (int i = 0; i < 8; i = i + 2) {
      coordBuffer.put(i, baseCoords[(i + offset) % 8] * scaleX);
    }
    for (int i = 1; i < 8; i = i + 2) {
      coordBuffer.put(i, baseCoords[(i + offset) % 8] * scaleY);
    }
  }

  @Override
  public void draw(RenderState states) {
    super.draw(states);
  }

  @Override
  public void drawLayer(RenderState states, boolean right) {
    super.drawLayer(states, right);
  }
}
