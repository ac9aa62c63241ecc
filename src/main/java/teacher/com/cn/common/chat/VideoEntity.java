/*
 * Public field holder for one video's title, path, size, duration and ID.
 */
package teacher.com.cn.common.chat;

public class VideoEntity {
    public String title;
    public String filePath;
    public int size;
    public int duration;
    public int ID;
}
