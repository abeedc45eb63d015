/*
 * Loads ETC1 mip chains from Android assets into an existing GL texture, and reports which
 * compressed texture family the GPU advertises. loadCompressed first calls detectCompression,
 * whose result names an asset subfolder. It then binds the texture on unit 0, sets linear
 * filtering and wrapping, and uploads each file named fileName_mip_i.pkm for i from firstMip up to
 * but not including lastMip.
 */
package render6d.texture;

import android.content.res.AssetManager;
import android.opengl.ETC1Util;
import android.opengl.GLES11Ext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class CompressedTextureLoader
{
    /**
     * Uploads the ETC1 mip levels found in the assets and returns the number uploaded minus one.
     * Levels that are not a power of two are skipped; loading stops at the first missing or too small level.
     */
    public static int loadCompressed(
        GL10 glContext,
        AssetManager assets,
        int textureId,
        String basePath,
        String fileName,
        int firstMip,
        int lastMip,
        boolean repeatTexture)
    {
        // The detected name becomes a path segment, so files are looked up under basePath followed
        // by that folder.
        String detectedFormat = detectCompression(glContext);
        glContext.glActiveTexture(GL10.GL_TEXTURE0);
        glContext.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        ((GL11) glContext).glTexParameteri(
            GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MIN_FILTER,
            GL10.GL_LINEAR);
        ((GL11) glContext).glTexParameteri(
            GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MAG_FILTER,
            GL10.GL_LINEAR);

        // repeatTexture selects tiling with GL_REPEAT; otherwise texture coordinates clamp to the
        // edge texels.
        if (repeatTexture)
        {
            ((GL11) glContext).glTexParameteri(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_REPEAT);
            ((GL11) glContext).glTexParameteri(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_REPEAT);
        }
        else
        {
            ((GL11) glContext).glTexParameteri(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
            ((GL11) glContext).glTexParameteri(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);
        }

        // Starts at -1, so the result is the uploaded count minus one: three uploaded levels give
        // 2, and none gives -1.
        int mipCount = -1;

        // lastMip is exclusive; firstMip 2 with lastMip 5 tries files 2, 3 and 4 as GL levels 0, 1
        // and 2, because the level passed is i - firstMip.
        for (int i = firstMip; i < lastMip; i++)
        {
            try
            {
                String filePath = basePath + detectedFormat + "/" + fileName + "_mip_" + i + ".pkm";
                InputStream stream = assets.open(filePath);
                ETC1Util.ETC1Texture tex = ETC1Util.createTexture(stream);
                ByteBuffer texData = tex.getData();

                // A side smaller than 2 ends the chain, so 1x1 tail levels are never uploaded.
                if ((tex.getWidth() < 2) || (tex.getHeight() < 2))
                {
                    stream.close();
                    break;
                }

                // Accepts only power-of-two sides from 2 to 1024; a side of 96 or 2048 is printed
                // and skipped, and the loop goes on to the next file.
                if (tex.getWidth() != 2 && tex.getWidth() != 4 && tex.getWidth() != 8 && tex.getWidth() != 16 && tex.getWidth() != 32
                    && tex.getWidth() != 64 && tex.getWidth() != 128 && tex.getWidth() != 256 && tex.getWidth() != 512
                    && tex.getWidth() != 1024)
                {
                    String nonPowerErrPath = basePath + detectedFormat + "/" + fileName + "_mip_" + i + ".pkm";
                    String nonPowerErrParam = "non-power2 texture detetced with width=" + tex.getWidth() + " :" + nonPowerErrPath;
                    System.out.println(nonPowerErrParam);
                    stream.close();
                }
                else if (tex.getHeight() != 2 && tex.getHeight() != 4 && tex.getHeight() != 8 && tex.getHeight() != 16 && tex.getHeight() != 32
                    && tex.getHeight() != 64 && tex.getHeight() != 128 && tex.getHeight() != 256 && tex.getHeight() != 512
                    && tex.getHeight() != 1024)
                {
                    String nonPowerHtPath = basePath + detectedFormat + "/" + fileName + "_mip_" + i + ".pkm";
                    String nonPowerHtParam = "non-power2 texture detetced with height=" + tex.getHeight() + " :" + nonPowerHtPath;
                    System.out.println(nonPowerHtParam);
                    stream.close();
                }
                else
                {
                    // Uploads the raw ETC1 payload, with the buffer's capacity passed as the image
                    // size in bytes.
                    glContext.glCompressedTexImage2D(
                        GL10.GL_TEXTURE_2D,
                        i - firstMip,
                        GLES11Ext.GL_ETC1_RGB8_OES,
                        tex.getWidth(),
                        tex.getHeight(),
                        0,
                        texData.capacity(),
                        texData);
                    stream.close();
                    mipCount++;
                }
            }
            catch (IOException e)
            {
                // A missing file, where open throws, or unreadable data ends the loop; levels
                // already uploaded stay in place.
                break;
            }
        }
        return mipCount;
    }

    public static String detectCompression(GL10 glContext)
    {
        String extensions = glContext.glGetString(GL10.GL_EXTENSIONS);
        String detectedFormat = "";

        // Extensions are checked in a fixed priority and the first match wins, so a device that
        // lists both ETC1 and S3TC reports etc.
        if (extensions.contains("GL_OES_compressed_ETC1_RGB8_texture"))
        {
            detectedFormat = "etc";
        }
        else if (extensions.contains("GL_IMG_texture_compression_pvrtc"))
        {
            System.out.println("PVR texture compression is supported");
            detectedFormat = "pvr";
        }
        else if (extensions.contains("GL_AMD_compressed_ATC_texture") || extensions.contains("GL_ATI_texture_compression_atitc"))
        {
            System.out.println("ATI texture compression is supported");
            detectedFormat = "ati";
        }
        else if (extensions.contains("GL_OES_texture_compression_S3TC") || extensions.contains("GL_EXT_texture_compression_s3tc"))
        {
            System.out.println("S3T texture compression is supported");
            detectedFormat = "s3t";
        }
        return detectedFormat;
    }
}
