package fm.video;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL ES 2.0 view that draws the newest YUV frame given to render, filling the view. A frame
 * is one plane holding the whole image with a stride equal to its width, laid out as its FourCC
 * says: NV21 or NV12 (Y, then interleaved chroma), YV12 or I420 (Y, then the two chroma planes).
 */
public class AndroidOpenGLView extends GLSurfaceView
{
  /**
   * Compared with the frame's getFourCC(); any value other than these three takes the planar
   * branch with the U plane first, as for I420.
   */
  private static final int nv12FourCCFormat = 0x3231564E;
  private static final int nv21FourCCFormat = 0x3132564E;
  private static final int yv12FourCCFormat = 0x32315659;

  /**
   * Maps the clip-space corners to texture coordinates with y flipped, so the frame's first row is
   * drawn at the top: (-1, 1) becomes (0, 0).
   */
  private static final String vertexShader =
    "attribute vec2 position;\n" +
    "varying vec2 coordinate;\n" +
    "void main() {\n" +
    "  coordinate = vec2((position.x + 1.0) * 0.5, (1.0 - position.y) * 0.5);\n" +
    "  gl_Position = vec4(position, 0.0, 1.0);\n" +
    "}\n";

  // The chroma samplers read U and V from the texture channel that uSelect and vSelect pick: red
  // for a luminance texture, red or alpha for the interleaved pairs of a luminance-alpha texture.
  private static final String fragmentShader =
    "precision mediump float;\n" +
    "varying vec2 coordinate;\n" +
    "uniform sampler2D yTexture;\n" +
    "uniform sampler2D uTexture;\n" +
    "uniform sampler2D vTexture;\n" +
    "uniform vec4 uSelect;\n" +
    "uniform vec4 vSelect;\n" +
    "void main() {\n" +
    "  float y = 1.164 * (texture2D(yTexture, coordinate).r - 0.0625);\n" +
    "  float u = dot(texture2D(uTexture, coordinate), uSelect) - 0.5;\n" +
    "  float v = dot(texture2D(vTexture, coordinate), vSelect) - 0.5;\n" +
    "  gl_FragColor = vec4(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0);\n" +
    "}\n";

  /**
   * Dotted with a texel, these pick one channel: a luminance texture holds its byte in r, and a
   * luminance-alpha texture holds its second byte in a.
   */
  private static final float[] red = {1, 0, 0, 0};
  private static final float[] alpha = {0, 0, 0, 1};

  /**
   * Guarded by the view's monitor, because render writes it on any thread and the GL thread reads
   * it.
   */
  Buffer frame = null;

  public AndroidOpenGLView(Context context, Scale scale)
  {
    super(context);
    // GLSurfaceView requires the client version before setRenderer and the render mode after it;
    // each throws otherwise.
    setEGLContextClientVersion(2);
    setRenderer(new FrameRenderer());
    // Draws only when requestRender is called, so each render call asks for one draw.
    setRenderMode(RENDERMODE_WHEN_DIRTY);
  }

  /**
   * Keeps the newest frame and asks for it to be drawn; safe from any thread.
   */
  public void render(Buffer frame)
  {
    // Only the reference swap is locked; a frame replaced before it is drawn is never shown.
    synchronized(this)
    {
      this.frame = frame;
    }
    requestRender();
  }

  private class FrameRenderer implements GLSurfaceView.Renderer
  {
    private int program;
    private int uSelect;
    private int vSelect;
    private int[] textures = new int[3];
    private FloatBuffer quad;

    /**
     * Runs on the GL thread whenever a new EGL context is made; every GL object is rebuilt because
     * those of a lost context are gone.
     */
    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
      program = GLES20.glCreateProgram();
      GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
      GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
      GLES20.glLinkProgram(program);
      GLES20.glUseProgram(program);
      // Units 0, 1 and 2 hold Y, U and V, matching the sampler uniforms set below.
      GLES20.glGenTextures(3, textures, 0);
      String[] samplers = {"yTexture", "uTexture", "vTexture"};
      for(int i = 0; i < 3; i++)
      {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // ES 2.0 draws a non-power-of-two texture only with clamp-to-edge wrapping and no mipmap
        // filter; frame sizes such as 640x480 are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
      }
      // A triangle strip: bottom-left, bottom-right, top-left, top-right.
      float[] corners = {-1, -1, 1, -1, -1, 1, 1, 1};
      // glVertexAttribPointer needs a direct buffer in native order; a float takes 4 bytes, and
      // position 0 makes GL read from the first corner.
      quad = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      quad.put(corners).position(0);
      int position = GLES20.glGetAttribLocation(program, "position");
      GLES20.glEnableVertexAttribArray(position);
      // The pointer is read again at each draw, so quad must stay referenced while the context
      // lives.
      GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
      uSelect = GLES20.glGetUniformLocation(program, "uSelect");
      vSelect = GLES20.glGetUniformLocation(program, "vSelect");
      // Rows are tightly packed bytes; at the default alignment of 4, an odd chroma width such as
      // 161 would make GL expect padded rows.
      GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
      GLES20.glClearColor(0, 0, 0, 1);
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height)
    {
      // The quad fills the whole surface, so the frame is stretched to the view's aspect.
      GLES20.glViewport(0, 0, width, height);
    }

    @Override public void onDrawFrame(GL10 gl)
    {
      Buffer frame;
      synchronized(AndroidOpenGLView.this)
      {
        frame = AndroidOpenGLView.this.frame;
      }
      // Cleared first, so a missing or empty frame shows black.
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      if(frame == null || frame.getPlanes() == null || frame.getPlanes().length == 0)
        return;
      int width = frame.getWidth();
      int height = frame.getHeight();
      // Assumes the stride equals the width: 640x480 gives 307200 bytes of Y.
      int lumaSize = width * height;
      // Rounded up for odd sizes: 641 wide gives 321 chroma columns.
      int chromaWidth = (width + 1) / 2;
      int chromaHeight = (height + 1) / 2;
      byte[] data = frame.getPlanes()[0].getData();
      int fourCC = frame.getFourCC();

      upload(0, GLES20.GL_LUMINANCE, width, height, data, 0);
      if(fourCC == nv21FourCCFormat || fourCC == nv12FourCCFormat)
      {
        // One luminance-alpha texel per chroma pair, bound to both chroma samplers: NV21 pairs are
        // V then U, NV12 pairs U then V.
        upload(1, GLES20.GL_LUMINANCE_ALPHA, chromaWidth, chromaHeight, data, lumaSize);
        // Unit 2 gets the same pair texture, so vTexture samples the same texels as uTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        boolean vFirst = fourCC == nv21FourCCFormat;
        // NV21 puts V in the luminance byte (red) and U in alpha; NV12 is the other way round.
        GLES20.glUniform4fv(uSelect, 1, vFirst ? alpha : red, 0);
        GLES20.glUniform4fv(vSelect, 1, vFirst ? red : alpha, 0);
      }
      else
      {
        // YV12 has the V plane before the U plane, I420 the U plane before the V plane.
        int chromaSize = chromaWidth * chromaHeight;
        // At 640x480, chromaSize is 76800: YV12 has V at 307200 and U at 384000.
        boolean vFirst = fourCC == yv12FourCCFormat;
        upload(1, GLES20.GL_LUMINANCE, chromaWidth, chromaHeight, data, lumaSize + (vFirst ? chromaSize : 0));
        upload(2, GLES20.GL_LUMINANCE, chromaWidth, chromaHeight, data, lumaSize + (vFirst ? 0 : chromaSize));
        // Each chroma plane is its own luminance texture, so both read red.
        GLES20.glUniform4fv(uSelect, 1, red, 0);
        GLES20.glUniform4fv(vSelect, 1, red, 0);
      }
      // Four strip vertices make two triangles that cover the view.
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Replaces the texture's image on every frame, so a change of size needs nothing else; data
     * must hold width*height texels from offset on.
     */
    private void upload(int unit, int format, int width, int height, byte[] data, int offset)
    {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
      GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, data.length - offset));
    }

    private int compile(int type, String source)
    {
      int shader = GLES20.glCreateShader(type);
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      return shader;
    }
  }
}
