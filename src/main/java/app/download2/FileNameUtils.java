/*
 * Small name and MIME helpers. toTempName swaps a name's last extension for ".fl", so "movie.mp4"
 * becomes "movie.fl" and "readme" becomes "readme.fl", while null stays null.
 */
package app.download2;

public class FileNameUtils {

    static public String toTempName(String fileName){
        if(null!=fileName){
            int index = fileName.lastIndexOf(".");
            if(index!=-1){
                fileName = fileName.substring(0,index);
            }
            fileName+=".fl";
        }
        return fileName;
    }

    static public boolean isDrmMime(String mimeType){
        return "application/vnd.oma.drm.message".equals(mimeType);
    }
}
