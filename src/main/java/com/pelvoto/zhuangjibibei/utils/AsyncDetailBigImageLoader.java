/*
 * Loads bitmaps asynchronously and scales them toward a target size, using a soft-reference memory
 * cache keyed by url and a file cache keyed by filename. loadDrawable returns a cached bitmap at
 * once, or returns null and queues loadBitmap on a single-thread executor. That job reads the file
 * if it exists, or else fetches the url and saves it through saveBitmap. It then caches the result
 * and posts it through a Handler to the caller's GameImageCallback. The memory cache is static and
 * shared by all instances, while each instance owns its executor until shutDownExecutorService.
 */
package com.pelvoto.zhuangjibibei.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AsyncDetailBigImageLoader {
// 创建cache  
private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
/**
 * One worker per loader, so queued images are loaded one after another in submission order.
 */
private ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

/**
 * shutdownNow interrupts the running job and discards the queued ones; afterwards loadBitmap drops
 * every request because service is null.
 */
public void shutDownExecutorService() {
    if (service != null) {
       service.shutdownNow();
       service = null;

     }
}
public Bitmap loadDrawable(final Context aContext,final String imageUrl,
        final GameImageCallback callback,final String filename,final int vWidth,final int vHeight) {  
    // A hit returns at once only when the reference still holds an unrecycled bitmap. A null
    // reference is removed, while a cleared or recycled one is left for the next put to replace.
    if(imageCache.containsKey(imageUrl)) {  
        SoftReference<Bitmap> softReference = imageCache.get(imageUrl);  
        if(softReference != null) {
            Bitmap bitmap = softReference.get();  
            if (bitmap != null && !bitmap.isRecycled()) {  
              return bitmap;  
            }  
        } else {
            imageCache.remove(imageUrl);
        }
    }  
    // 当cache中不存在bitmap的软引用，启动handler处理线程  
    final Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
            callback.imageLoaded(imageUrl, (Bitmap) msg.obj);  
        };
    }; 
    loadBitmap(aContext,imageUrl,handler,filename,vWidth,vHeight);
    // Null means the bitmap will arrive later through the callback; if loading yields null, the
    // callback is never called.
    return null;  
}
   

private void loadBitmap(final Context aContext,final String imageUrl,final Handler handler,final String filename,
        final int vWidth,final int vHeight) {
    // Although this is a Thread subclass, it is submitted as a Runnable, so run executes on the
    // executor's worker and start is never called.
    Thread thread = new Thread() {

        public void run() {
           File file = new File(filePath(filename));
           Bitmap bitmap = null;
           // A file already at the cache path is used instead of the network, whatever its age.
           if(file.exists()){
               bitmap = getLocalBitmap(file,vWidth,vHeight);
            }else{
              bitmap = getNetBitmap(imageUrl,aContext,vWidth,vHeight,filename);
           }
             if (bitmap!=null) {
                   imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                   handler.sendMessage(handler.obtainMessage(0, bitmap));
             }
      };
   };
   if (service!=null&&!service.isShutdown()) {
    service.submit(thread);  
}
}
   
/**
 * Synchronized on the loader instance, so saves through one loader never interleave. A failure to
 * open or write the file deletes what was written.
 */
synchronized public void saveBitmap(String filename,Bitmap bitmap) {
    File file = new File(filePath(filename));
    if(!file.getParentFile().exists()){
        file.getParentFile().mkdirs();
    }
    FileOutputStream out = null;

    try {
        out = new FileOutputStream(file);
        if (bitmap != null && out != null) {
            // For PNG the quality value 80 is ignored, because the format is lossless.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 80, out)) {
                
                out.flush();
                out.close();
                
            }
  
        }

     } catch (FileNotFoundException e) {
         deleteFile(file);
     } catch (IOException e) {
         deleteFile(file);
     } finally {
         if (out != null) {
           try {
             out.flush();
             } catch (IOException e) {
            }
           try {
              out.close();
          } catch (IOException e) {
          }
      }

  }
  
}

    private void deleteFile(File srcPath) {
        if (srcPath.exists()) {
            srcPath.delete();
        }
    }

    /**
     * 列出文件路径.
     * 
     * @param filename
     * @return 文档存储路径.
     */
    public String filePath(String filename) {
        // Joins FileUtil.getDefaultPath(), a separator and filename; for "a.png" this gives the
        // default path followed by "/a.png".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(FileUtil.getDefaultPath()).append(File.separator)
                .append(filename);
        return stringBuffer.toString();
    }
    /**
     * Encodes the image as PNG in memory, recycles the input and decodes a new bitmap from the
     * bytes, so callers must use only the returned bitmap. On an exception it returns null.
     */
    private  Bitmap compressImage(Bitmap image) {
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream isBm = null;
        if (image != null) {
            try {
                baos = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 30, baos);
                if (!image.isRecycled()) {
                    image.recycle();
                }
                isBm = new ByteArrayInputStream(baos.toByteArray());
                bitmap = BitmapFactory.decodeStream(isBm, null, null);
            } catch (Exception e) {

            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                    } catch (IOException e) {

                    }
                    try {
                        baos.close();
                    } catch (IOException e) {
                    }
                }
                if (isBm != null) {
                    try {
                        isBm.close();
                    } catch (IOException e) {
                    }
                }

            }

        }
        return bitmap;
    }
   
  public Bitmap getLocalBitmap(File srcPath,int vWidth,int vHeight) {  
          Bitmap bitmap = null;  
          FileInputStream fis = null;  
          try {
            // There are two size modes: both sizes nonzero scales the image, and both zero decodes
            // at full size. A zero paired with a nonzero decodes nothing and returns null.
            if(vWidth != 0 && vHeight != 0){
                BitmapFactory.Options newOpts = new BitmapFactory.Options(); 
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565; 
                newOpts.inPurgeable = true;
                newOpts.inInputShareable = true;
                // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
                // returns no bitmap.
                newOpts.inJustDecodeBounds = true; 
                fis = new FileInputStream(srcPath); 
                bitmap = BitmapFactory.decodeStream(fis, null, newOpts);
                newOpts.inJustDecodeBounds = false;  
                
                //取得图片的宽，高  
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                int be = 1;
                //be表示缩放比例，be=2图片宽高就为上图片的1/2  
                if(h > vHeight || w > vWidth) {
                    int heightRatio = Math.round(((float) h / (float) vHeight));
                    int widthRatio = Math.round(((float) w / (float) vWidth));
                    if(heightRatio >widthRatio) {
                        be = heightRatio;  
                    }else {
                        be = widthRatio;
                    } 
                }else {
                    // Within bounds, only a square image is scaled, by height: 200x200 for a
                    // height of 300 gives round(0.67)=1, and 100x100 gives 0, which the next line
                    // raises to 1.
                    if(h == w) {
                        be = Math.round(((float) h / (float) vHeight)); 
                    }
                }
                
                if (be <= 0) be = 1; 
                // The decoder uses a power of two for inSampleSize and rounds other values down,
                // so 3 acts as 2.
                newOpts.inSampleSize = be;
                fis.close();
                fis = null;
                // The bounds pass consumed the stream, so the file is reopened for the real
                // decode.
                fis = new FileInputStream(srcPath);
                bitmap = BitmapFactory.decodeStream(fis, null, newOpts);  
                bitmap = compressImage(bitmap);
            }else if(vWidth == 0 && vHeight == 0){
                fis = new FileInputStream(srcPath);
                bitmap = BitmapFactory.decodeStream(fis);
                bitmap = compressImage(bitmap);
            }            
          } catch (FileNotFoundException e) {  
          } catch (OutOfMemoryError e) {  
          } catch (IOException e) {  
          }finally {  
              if (fis != null) {  
                  try {  
                      fis.close();  
                  } catch (IOException e) {  
                  }  
              }  
          }  
          return bitmap;  
  }
  
   /**
    * Follows the same size modes and sample-size math as getLocalBitmap, but reads from the url. A
    * successful, unrecycled result is written to the file cache under filename, so later loads
    * read it locally. Url, network and out-of-memory errors are swallowed and give null.
    */
   public Bitmap getNetBitmap(String imageUrl,Context context,int vWidth,int vHeight,String filename) {  
       Bitmap bitmap = null;  
       InputStream is = null;  
       try {
            if(vWidth != 0 && vHeight != 0){
                   URL url = new URL(imageUrl);
                   is = url.openStream();
                   BitmapFactory.Options newOpts = new BitmapFactory.Options(); 
                   newOpts.inPreferredConfig = Bitmap.Config.RGB_565; 
                   newOpts.inPurgeable = true;
                   newOpts.inInputShareable = true;
                   newOpts.inJustDecodeBounds = true; 
                   bitmap = BitmapFactory.decodeStream(is, null, newOpts);
                   newOpts.inJustDecodeBounds = false;  
                   
                   //取得图片的宽，高  
                   int w = newOpts.outWidth;
                   int h = newOpts.outHeight;
                   int be = 1;
                   //be表示缩放比例，be=2图片宽高就为上图片的1/2  
                   if(h > vHeight || w > vWidth) {
                       int heightRatio = Math.round(((float) h / (float) vHeight));
                       int widthRatio = Math.round(((float) w / (float) vWidth));
                       if(heightRatio >widthRatio) {
                           be = heightRatio;  
                       }else {
                           be = widthRatio;
                       } 
                   }else {
                       if(h == w) {
                           be = Math.round(((float) h / (float) vHeight)); 
                       }
                   }
                   
                   if (be <= 0) be = 1;
                   newOpts.inSampleSize = be;
                   // The url is opened a second time for the real decode, so the image is
                   // downloaded twice.
                   is.close();
                   is = null;
                   is = url.openStream();
                   bitmap = BitmapFactory.decodeStream(is, null, newOpts);  
                   bitmap = compressImage(bitmap);  
            }else if(vWidth == 0 && vHeight == 0){
                   URL url = new URL(imageUrl);
                   is = url.openStream();
                   bitmap = BitmapFactory.decodeStream(is);
                   bitmap = compressImage(bitmap);
            }
            if(bitmap != null && !bitmap.isRecycled()){
                saveBitmap(filename, bitmap);
            }
        } catch (MalformedURLException e) {  
        } catch (IOException e) {  
        } catch (OutOfMemoryError e) {  
        } finally {  
            if (is != null) {  
                try {  
                    is.close();  
                } catch (IOException e) {  
                } 
            }
        }  
       return bitmap;  
   }
   /**
     * 
     * 回收图片
     *
     * @param key
     */
    public void recycleMemory(String key) {
        // Recycles the cached bitmap and removes its entry, so anything still drawing that bitmap
        // must drop it first. An entry whose reference is already cleared or recycled stays in the
        // map.
        if (imageCache.containsKey(key)) {
            SoftReference<Bitmap> softReference = imageCache.get(key);
            if (softReference != null) {
                Bitmap bitmap = softReference.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    imageCache.remove(key);

                }
            } else {
                imageCache.remove(key);
            }
        }
    }
  
// 对外界开放的回调接口  
public static interface GameImageCallback {  
    // 注意 此方法是用来设置目标对象的图像资源  
    public void imageLoaded(String url ,Bitmap bitmap);  
}  
}
