/*
 * Shows a full-screen list for browsing external storage and returns the chosen file's name and
 * path to the caller with RESULT_OK. UpdateFile rebuilds the shared fileList for one directory. It
 * adds a parent entry below the storage root, sorts folders first, skips hidden entries and then
 * tells the adapter to redraw. FileAdapter renders each FileClass as an ItemView, with an icon
 * picked from its imageId. Clicking a file ends the activity with the result; clicking a folder or
 * the parent entry calls UpdateFile for that path.
 */
package com.pritelor.source.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.rvc.utils.ServiceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileChooser extends Activity {
    private static String TAG = "MyFilesChoose";
    /**
     * Entry kinds stored in FileClass.imageId; the kind picks both the icon and what a click does.
     */
    private static int fileId = 1; 
    private static int fileBackId = 2; 
    private static int fileFolderId = 3;
    /**
     * Passed to ArrayAdapter as its layout resource, which is never inflated because getView is
     * overridden.
     */
    private static int listViewItemId = 111;
    /**
     * Icons loaded from assets in onCreate. They are static, so a failed load keeps whatever a
     * previous instance loaded, or null.
     */
    private static Bitmap fileBp = null;
    private static Bitmap fileFolderBp = null;
    private static Bitmap fileBackBp = null;
    
    private ListView fileView;
    /**
     * Backs the adapter directly. UpdateFile changes it in place and then calls
     * notifyDataSetChanged, and click positions index into it.
     */
    private ArrayList<FileClass> fileList=new ArrayList<FileClass>();
    public static LocalFileChooser instance = null;
    private FileAdapter adapter;    
    enum SortType { ByName, ByTime, ByRTime, BySize }
    SortType sortType = SortType.ByRTime;
    
    /**
     * Expects a directory path. The storage-root check is an exact string match, so the same root
     * written with a trailing slash still gets a parent entry.
     */
    private void UpdateFile(String filePath) {
        fileList.clear();
        String sPath = Environment.getExternalStorageDirectory().toString();
        File f = new File(filePath);        
        // The parent entry goes first and stays even when the directory cannot be read, so the
        // user can always step back.
        if (!filePath.equals(sPath)) {
            fileList.add(new FileClass("返回上一层", f.getParentFile().getPath(),fileBackId));
        }        
        
        LetvLog.v(TAG, "xy->[UpdateFile] filePath=" + filePath + ", sPath=" + sPath);
        if (f.exists() && f.canRead() == true) {
            // listFiles returns null when the path is not a readable directory or on an I/O error;
            // an empty array is used instead.
            File[] listed = new File(filePath).listFiles();
            List<File> files = Arrays.asList(listed != null ? listed : new File[0]);
            // sort by time or name, folders first
            Collections.sort(files, new Comparator<File>() {     
                // Directories come before files. ByRTime puts the newest first, and equal
                // timestamps compare as 0. Only ByRTime and ByName set ret; any other
                // sort type returns whatever ret last held.
                int ret = 0;
                public int compare(File file1, File file2) {
                    if (sortType == SortType.ByRTime) {
                        if (file1.isDirectory() && file2.isFile()) {
                            ret = -1;
                        } else if (file1.isFile() && file2.isDirectory()) {
                            ret = 1;
                        } else {
                            if (file1.lastModified() > file2.lastModified()) {
                                ret = -1; 
                            } else if (file1.lastModified() < file2.lastModified()) {
                                ret = 1;
                            } else {
                                ret = 0;
                            }
                        }
                    } else if(sortType == SortType.ByName) {
                        if (file1.isDirectory() && file2.isFile()) {
                            ret = -1;
                        } else if (file1.isFile() && file2.isDirectory()) {
                            ret = 1;
                        } else {
                            ret = file1.getName().compareTo(file2.getName());
                        }
                    }
                    return ret;
                }
            });
            
            // The empty check runs before hidden entries are skipped. A folder holding only hidden
            // files therefore shows no toast, yet lists nothing but the parent entry.
            if (files.isEmpty()) {
                LetvLog.v(TAG, "xy->[UpdateFile] file folder is empty!");
                Toast.makeText(this, "文件夹为空", Toast.LENGTH_SHORT).show();
            }
            
            for (File file : files) {
                if (file.isHidden()) {
                    continue ;
                }
                
                // Entries that are neither a directory nor a regular file are left out.
                if (file.isDirectory()) {
                    fileList.add(new FileClass(file.getName(),file.getPath(),fileFolderId));
                } else if (file.isFile()) {
                    fileList.add(new FileClass(file.getName(),file.getPath(),fileId));
                    continue ;
                }
            }
        } else {
            LetvLog.e(TAG, "xy->[UpdateFile] Error: has no  access permission for [" + filePath + "]");
            Toast.makeText(this, "无权限访问！", Toast.LENGTH_SHORT).show();
        }        
        // Refreshes the list in every case, including the no-permission case, where only the
        // parent entry (if any) remains.
        adapter.notifyDataSetChanged();               
    }
    
    private void setFileSortType(SortType type) {
        sortType = type;
    }
    
    /**
     * One list row: display name, full path, entry kind and extension.
     */
    class FileClass{
        private String name;
        private int imageId;
        private String path;
        private String type;
        
        public FileClass(String str,String pth,int ImId) {
            name = str;
            imageId = ImId;
            path = pth;
            // The extension comes from the display name, so the parent entry, whose label has no
            // dot, gets null.
            type = getExtensionName(name);
        }

        /**
         * Returns the text after the last dot, or null when there is no dot or that text is longer
         * than five characters: "photo.jpeg" gives "jpeg", "data.backup" gives null and "name."
         * gives an empty string.
         */
        public String getExtensionName(String filename) {
            int dot = filename.lastIndexOf(".");
            if (dot < 0) {
                return null;
            }
            String extName = filename.substring((dot + 1));
            final int extLength = 5;
            if (extName.length() > extLength) {
                return null;
            }
            return extName;
        }

        public int getImageId() {
            return imageId;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
        
        public String getType() {
            return type;
        }
    };
    
    /**
     * Row view: a 70 by 70 icon followed by a single-line name in 30 sp red text.
     */
    class ItemView extends LinearLayout{
        ImageView fileImage;
        TextView fileName;
        TextView fileType;
        
        ItemView(Context context){
            super(context);
            
            LinearLayout fileLayout = new LinearLayout(context);
            LinearLayout.LayoutParams paParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 16.0f);
            addView(fileLayout, paParams);
            
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(70, 70);            
            fileImage = new ImageView(context);
            fileImage.setTop(35);
            fileImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            fileImage.setLayoutParams(imageParams);
            fileLayout.addView(fileImage);
            
            fileName = new TextView(context);
            fileName.setGravity(Gravity.LEFT);
            fileName.setTop(35);
            fileName.setTextColor(Color.RED);
            fileName.setTextSize(30);
            fileName.setSingleLine();
            fileName.setLinkTextColor(Color.GREEN);
            fileLayout.addView(fileName, paParams);            
        }
        
        TextView getFileName(){
            return fileName;
        }
        
        TextView getFileType(){
            return fileType;
        }

        ImageView getImage() {
            return fileImage;
        }
    };
    
    class FileAdapter extends ArrayAdapter<FileClass> {
        AssetManager assetManager = null;
        
        public FileAdapter(Context context, int resource, List<FileClass> objects) {
            super(context, resource, objects);
            LetvLog.i(TAG, "xy->[FileAdapter] IN.");
        }

        /**
         * Builds a fresh ItemView for every position instead of reusing convertView. The icon
         * falls back to the file icon for any kind other than folder or parent.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FileClass itemClass=getItem(position);
            ItemView itemView = new ItemView(getApplicationContext());
            itemView.getFileName().setText(itemClass.getName());
            LetvLog.i(TAG, "xy->[getView] fileName=" + itemView.getFileName());

            if (itemClass.getImageId() == fileFolderId) {
                itemView.getImage().setImageBitmap(fileFolderBp);
            } else if (itemClass.getImageId() == fileBackId) {
                itemView.getImage().setImageBitmap(fileBackBp);
            } else {
                itemView.getImage().setImageBitmap(fileBp);
            }            
            return itemView;
         }      
    };
    
    /**
     * Root layout. Its constructor creates the outer fileView ListView, so onCreate must build it
     * before setting the adapter or the click listener.
     */
    class MainView extends LinearLayout {
        TextView hintText;
        MainView(Context context) {
            super(context);
            
            LinearLayout pathLayout = new LinearLayout(context);
            LinearLayout.LayoutParams paParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 51.0f);
            paParams.setMargins(200, 20, 200, 20);
            addView(pathLayout, paParams);
            
            fileView = new ListView(context);
            fileView.setTop(100);
            fileView.setBackgroundColor(0xFFC0C0C0);
            pathLayout.addView(fileView, paParams);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        instance = this;
        Intent intent = getIntent();
        // Type is echoed back unchanged in the result; it is null when the launcher set none.
        final String type = intent.getStringExtra("Type");
        // Asset load failures are logged and the list still opens, possibly with missing icons.
        try {
            fileBp = ServiceUtils.getImageFromAssetsFile(this, "file.png");
            fileFolderBp = ServiceUtils.getImageFromAssetsFile(this, "folder.png");
            fileBackBp = ServiceUtils.getImageFromAssetsFile(this, "back.png");
        } catch (Exception e) {
            LetvLog.e(TAG, "xy->[onCreate] Error: load pnd Exception!");
            e.printStackTrace();
        }
        
        // The adapter must exist before UpdateFile runs, since UpdateFile calls
        // notifyDataSetChanged on it.
        adapter = new FileAdapter(this, listViewItemId, fileList);
        setContentView(new MainView(this));
        setFileSortType(SortType.ByRTime);
        fileView.setAdapter(adapter);
        // Browsing starts at the external storage root, where no parent entry is added.
        UpdateFile(Environment.getExternalStorageDirectory().toString());
        fileView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                FileClass fileclass = fileList.get(position);
                // A file ends browsing with its name and path in the FileName and FilePath extras
                // that FilesChooserActivity reads. A folder or the parent entry reloads the list
                // for that path.
                if (fileclass.getImageId() == fileId) {
                    Intent intentt = new Intent();
                    intentt.putExtra("Type", type);
                    intentt.putExtra("FileName", fileclass.getName());
                    intentt.putExtra("FilePath", fileclass.getPath());
                    setResult(RESULT_OK,intentt);
                    finish();
                } else {
                    UpdateFile(fileclass.getPath());
                }
            }
        });
    }
}
