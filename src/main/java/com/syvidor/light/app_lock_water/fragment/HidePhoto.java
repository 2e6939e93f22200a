/*
 * Lets the user hide photos and videos by moving them into dot-prefixed folders under external
 * storage, and later restores them to where they came from. The outer fragment checks the storage
 * write permission and then swaps one of two nested fragments into a frame, one for photos and one
 * for videos. Each hidden file is renamed to the Base64 of its original absolute path. The vault
 * groups files by decoding those names, and unlock decodes them to put each file back. Selections
 * and pending work pass through static lists shared with adapters and pickers. When a batch
 * finishes, the frame is replaced with a fresh vault fragment, which reloads the list.
 */
package com.syvidor.light.app_lock_water.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.gms.ads.InterstitialAd;
import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.hide_adapter.GridAdapter;
import com.syvidor.light.app_lock_water.hide_adapter.Photo_adapter;
import com.syvidor.light.app_lock_water.hide_adapter.Photo_details;
import com.syvidor.light.app_lock_water.video.SecondAdapter;
import com.syvidor.light.app_lock_water.video.VideoActivity;
import com.syvidor.light.app_lock_water.video.Video_details;
import com.syvidor.light.app_lock_water.video_hide.VideoAdapter;
import com.syvidor.light.app_lock_water.video_hide.VideoGrid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Host fragment for the two vault tabs. Every fragment transaction in this file targets the frame
 * R.id.hide_frame.
 */
public class HidePhoto extends Fragment{
    private Button photo_btn, video_btn;
    private FrameLayout hide_frame;
    private SharedPreferences prefrence;
    private SharedPreferences.Editor editor;
    private static final int REQUEST_MEDIA=100;
    /**
     * Request code for the permission prompt raised from the photo tab. onRequestPermissionsResult
     * treats any code other than the video one as this one.
     */
    private int REQUEST_EXTERNAL_STORGAE=1111;
    /**
     * Absolute paths of the images chosen in the album picker. Photo_vault.onActivityResult
     * replaces the whole list, and its locking thread reads it. The list is static so the nested
     * fragment can reach it.
     */
    public  static ArrayList<String> file=new ArrayList<>();
    /**
     * Static so Photo_vault can reuse it for locking progress. It is only created in onViewCreated
     * below, so a Photo_vault that locks images needs this fragment's view to have been created
     * first.
     */
    public static ProgressDialog barProgressDialog;
    /**
     * Request code for the video tab's permission prompt. A grant under this code loads
     * Video_vault.
     */
    private int VIDEO_REQUEST_EXTERNAL_STORGAE=1112;
    Set<String > set=new HashSet<>();
    /**
     * Request code used when Video_vault launches the video picker. Video_vault has no
     * onActivityResult; its onResume reads SecondAdapter.video_selected instead.
     */
    private static final int REQUST_VIDEO=156;
    private static final int RESULT_VIDEO=186;
    private boolean hasimage=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hide_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated each time the view is created, so after a recreation the static field points
        // at a dialog bound to the current activity.
        barProgressDialog=new ProgressDialog(getActivity());
        prefrence=getActivity().getSharedPreferences("Stored_photo",Context.MODE_PRIVATE);
        editor=prefrence.edit();


        editor.apply();


        // Looked up through the activity's whole view hierarchy rather than this fragment's view,
        // so the ids only need to exist somewhere on screen.
        photo_btn=(Button) getActivity().findViewById(R.id.photo_btn);
        video_btn=(Button) getActivity().findViewById(R.id.video_btn);


        // Starts on the photo tab: highlights it and loads Photo_vault directly, without the
        // permission check the tab buttons perform.
        photo_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pressed));
        photo_btn.setTextColor(Color.BLACK);
        video_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Photo_vault()).commit();

        photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pressed));
                photo_btn.setTextColor(Color.BLACK);
                video_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
                // Runtime permissions exist from API 23 on. Below that, the write permission is
                // granted at install, so the vault loads straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                        // The answer comes to this fragment's onRequestPermissionsResult. The
                        // request codes 1111 and 1112 tell photo and video apart. Until then the
                        // tab colours change but the frame keeps its current fragment.
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_EXTERNAL_STORGAE);
                    }
                    else{
                        getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Photo_vault()).commit();
                    }
                }
                else {
                    getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Photo_vault()).commit();
                }
            }
        });

        // Mirror of the photo tab: highlights video, then either asks for permission under the
        // video request code or loads Video_vault.
        video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
                video_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pressed));
                video_btn.setTextColor(Color.BLACK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},VIDEO_REQUEST_EXTERNAL_STORGAE);
                    }
                    else{
                        getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Video_vault()).commit();
                    }
                }
                else {
                    getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Video_vault()).commit();
                }

            }
        });


    }

    /**
     * Completes a tab switch that was waiting on the storage permission. Worked example: a grant
     * under 1112 loads Video_vault and a grant under 1111 loads Photo_vault. A denial or an empty
     * result leaves the frame unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result array can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            getFragmentManager().beginTransaction().replace(R.id.hide_frame,requestCode==VIDEO_REQUEST_EXTERNAL_STORGAE?new Video_vault():new Photo_vault()).commit();
        }
    }

    /**
     * Copies file into dir under the same name and then deletes the source, so an existing file of
     * that name in dir is overwritten. Video_vault is a static nested class without its own
     * moveFile, so its calls resolve to this one.
     */
    private static void moveFile(File file, File dir) throws IOException {
        File newFile = new File(dir, file.getName());
        FileChannel outputChannel = null;
        FileChannel inputChannel = null;
        try {
            outputChannel = new FileOutputStream(newFile).getChannel();
            inputChannel = new FileInputStream(file).getChannel();
            // The whole source is sent in one channel transfer. The source is deleted only if no
            // exception was thrown, so a failed copy keeps the original.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            inputChannel.close();
            file.delete();
        } finally {
            // Runs on success and on failure. Closing the already closed input channel again has
            // no effect, and the output channel is only ever closed here.
            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();

        }

    }
    /**
     * Returns everything before the last slash. Worked example: "/storage/emulated/0/DCIM/a.jpg"
     * gives "/storage/emulated/0/DCIM". A path with no slash makes lastIndexOf return -1, and
     * substring then throws StringIndexOutOfBoundsException.
     */
    public static String getoldpath(String path){
        int lastcolum=path.lastIndexOf("/");
        String result=path.substring(0,lastcolum);
        return result;
    }
    /**
     * Returns the last segment with its leading slash kept, so it can be appended straight to a
     * directory path. Worked example: "/x/DCIM/a.jpg" gives "/a.jpg". A path with no slash makes
     * substring throw.
     */
    public static String getoldfile(String path){
        int lastcolum=path.lastIndexOf("/");
        String result=path.substring(lastcolum,path.length());
        return result;
    }
    /**
     * Same computation as getoldfile: the last path segment, including its leading slash.
     */
    public static String getoldencodefile(String path){
        int lastcolum=path.lastIndexOf("/");
        String result=path.substring(lastcolum,path.length());
        return result;
    }
    /**
     * Decides whether a decoded original path may be restored to. It refuses relative paths, and
     * any path whose canonical form is the app's own data directory or lies beneath it.
     */
    private static boolean isRestorablePath(Context context, String path) throws IOException {
        File target=new File(path);
        if (!target.isAbsolute()){
            return false;
        }
        // Canonical forms resolve "..", "." and symbolic links before the comparison, so each path
        // is judged by where it really points.
        String canonical=target.getCanonicalPath();
        String dataDir=new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        // The separator is appended so that only real children match. Worked example: with dataDir
        // "/data/user/0/app", "/data/user/0/app/files/a.jpg" is refused, while
        // "/data/user/0/app2/a.jpg" is allowed.
        return !(canonical.equals(dataDir) || canonical.startsWith(dataDir+File.separator));
    }
    /**
     * Photo tab. It lists the hidden images grouped by the folder they came from, unlocks or
     * deletes the ones selected in the grid, and locks new ones chosen in an album picker.
     */
    public static class Photo_vault extends Fragment {

        private ExpandableListView hide_photo_gallery;
        /**
         * folder_list holds one Photo_details per distinct original folder and becomes the
         * adapter's group list.
         */
        private ArrayList<Photo_details> folder_list,image_list;
        private ArrayList<Photo_details> all_image;
        private LinearLayout select_layout;
        private ImageButton select_unlock, select_delete, Add_photo;
        private RelativeLayout photo_progress;
        private InterstitialAd mInterstitialAd;
        /**
         * Dialog for the unlock and delete batches. Each batch creates a new one.
         */
        private ProgressDialog progressDialog;





        @Override
        public View onCreateView(LayoutInflater inflater,  final ViewGroup container, Bundle savedInstanceState) {
            // GridAdapter.selected is a static list shared with the grid. Clearing it here keeps
            // selections from an earlier instance out of the next unlock or delete.
            GridAdapter.selected.clear();
            return  inflater.inflate(R.layout.photo_vault_layout,container,false);

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            try {
                for (int i = 0; i<HidePhoto.file.size();i++){



                }


                all_image=new ArrayList<>();
                // Hidden images live in .App_lock/.Photo at the root of external storage.
                File folder=new File(Environment.getExternalStorageDirectory()+File.separator+".App_lock"+File.separator+".Photo");
                if (folder.exists()){
                    if (folder.isDirectory()){
                        File []files=folder.listFiles();
                        if (files.length>0){
                            for (int i = 0;i<files.length;i++){
                                // A name that still ends in an image extension was left by a lock
                                // that copied the file but did not finish its rename. Stripping
                                // the extension turns it back into the bare Base64 name. Such a
                                // file is not listed in this pass.
                                if (hasImageExtension(files[i].getName())){
                                    files[i].renameTo(new File(folder.getAbsolutePath()+File.separator+removeImageExtension(files[i].getName())));
                                }
                                else {
                                    // hidden files are named after the Base64 of their original path
                                    String base64=files[i].getName();
                                    // NO_WRAP matches the flag used when locking, so the name
                                    // decodes back to the exact original absolute path.
                                    byte[] data=Base64.decode(base64, Base64.NO_WRAP);
                                    String fullpath = new String(data, "UTF-8");
                                    File fulladd=new File(fullpath);
                                    // Only the last segment of the original parent becomes the
                                    // group name. Worked example:
                                    // "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera", so
                                    // images from two different folders both named Camera share
                                    // one group.
                                    String getfolder=fulladd.getParent().substring(fulladd.getParent().lastIndexOf(File.separator)+1);
                                    all_image.add(new Photo_details(getfolder,files[i].getName()));
                                }
                                // Zero-length entries are removed after they were added to
                                // all_image, so one may still appear in this load.
                                if (files[i].length()==0){
                                    files[i].delete();
                                }


                            }

                        }
                    }
                }
            }
            catch (Exception e){
                // The try wraps the whole scan, so the first exception stops it, for example a
                // name that Base64.decode rejects. Images collected before that point are still
                // shown.
                e.printStackTrace();
            }



            // The gallery is looked up inside the photo_layout container, while the other views
            // are found from the fragment root.
            View layout= view.findViewById(R.id.photo_layout);
            hide_photo_gallery=(ExpandableListView)layout.findViewById(R.id.hide_photo_gallery);
            photo_progress=(RelativeLayout) view.findViewById(R.id.photo_progress);
            select_layout=(LinearLayout) view.findViewById(R.id.select_layout);
            select_unlock=(ImageButton) view.findViewById(R.id.select_unlock);
            select_delete=(ImageButton) view.findViewById(R.id.select_delete);
            Add_photo=(ImageButton) view.findViewById(R.id.Add_photo);





            // An empty vault takes the else branch near the end, which hides the unlock and delete
            // buttons and widens the add button.
            if (all_image.size()!=0){


            // Sorting by folder puts images from the same folder next to each other, which the
            // grouping loop below depends on.
            Collections.sort(all_image, new Comparator<Photo_details>() {
                public int compare(Photo_details lhs, Photo_details rhs) {
                    return lhs.getFolder().compareTo(rhs.getFolder());
                }
            });





            // The first image seeds the group list. The loop then revisits it but adds nothing,
            // because its folder equals itself.
            folder_list=new ArrayList<>();
            image_list=new ArrayList<>();


            if (folder_list.size()==0){
                folder_list.add(all_image.get(0));

            }
            // For each image, newfolder ends up holding only the comparison with the last entry of
            // folder_list. After the sort, that entry is the current folder, so a group is added
            // exactly when the folder changes. Worked example: folders A, A, B give groups A and
            // B.
            for (int i=0;i<all_image.size();i++){
                boolean newfolder=false;

                for (int j=0;j<folder_list.size();j++){
                        if (!folder_list.get(j).getFolder().equals(all_image.get(i).getFolder())){
                            newfolder=true;
                        }
                        else{
                            newfolder=false;
                        }

                }
                if (newfolder){
                    folder_list.add(all_image.get(i));
                }
            }
            for (int i=0;i<folder_list.size();i++){

            }

            for (int i=0;i<all_image.size();i++){


            }


            // The adapter is built on a worker thread and handed to the main looper, because
            // setAdapter and visibility changes must run on the UI thread.
            new Thread(new Runnable()
            {

                public void run() {


                    final Photo_adapter listAdapter = new Photo_adapter(view.getContext(), folder_list,all_image);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            hide_photo_gallery.setAdapter(listAdapter);
                            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                            }


                            // The loading overlay is hidden only after the adapter is attached.
                            photo_progress.setVisibility(View.GONE);
                        }
                    });

                }
            }).start();

            // Keeps at most one group open: expanding a group collapses the one expanded before
            // it. Worked example: open 0, then 2, and group 0 collapses. The first expansion
            // collapses -1, which matches no group.
            hide_photo_gallery.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if(groupPosition != previousGroup)

                        hide_photo_gallery.collapseGroup(previousGroup);
                    previousGroup = groupPosition;
                }
            });







                select_unlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nothing selected, a hint is shown and no work starts.
                        if (GridAdapter.selected.size()==0){
                            Toast.makeText(getActivity(), "Please Selecte image",Toast.LENGTH_SHORT).show();

                        }
                        else{
                            // This is the shared GridAdapter.selected list itself, not a snapshot,
                            // so the loop reads whatever the list holds while it runs.
                            final ArrayList<String> selected_image=GridAdapter.selected;
                            progressDialog=new ProgressDialog(getActivity());
                            progressDialog.setTitle("Unlocking Image ...");
                            progressDialog.setMessage("Please wait ");

                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgress(0);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            // The maximum is the number of selected files, and the bar is set to
                            // the loop index after each one.
                            progressDialog.setMax(selected_image.size());
                            progressDialog.show();
                                // Unlocks each selected path in order on a worker thread, then
                                // reloads the list by swapping in a new Photo_vault on the main
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i<selected_image.size();i++) {
                                            unlock_image(selected_image.get(i));
                                            progressDialog.setProgress(i);
                                        }

                                    progressDialog.dismiss();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Photo_vault()).commit();
                                            }
                                        });
                                    }
                                }).start();


                        }
                    }
                });

                // Delete removes the hidden files themselves, so these images are gone rather than
                // restored.
                select_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GridAdapter.selected.size()==0){
                            Toast.makeText(getActivity(), "Please Selecte image",Toast.LENGTH_SHORT).show();

                        }
                        else{
                            final ArrayList<String> selected_image=GridAdapter.selected;
                            progressDialog=new ProgressDialog(getActivity());
                            progressDialog.setTitle("Deleting Image ...");
                            progressDialog.setMessage("Please wait ");

                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgress(0);
                            progressDialog.setMax(selected_image.size());

                            progressDialog.show();

                                // Files are deleted in selection order, and the frame is reloaded
                                // afterwards whatever each delete() returned.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        for (int i = 0; i<selected_image.size();i++) {
                                            File d = new File(selected_image.get(i));
                                            d.delete();
                                            progressDialog.setProgress(i);
                                        }
                                       progressDialog.dismiss();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Photo_vault()).commit();

                                            }
                                        });

                                    }
                                }).start();




                        }
                    }
                });

            }
            else{
                // In an empty vault, unlock and delete have nothing to act on, so they are hidden
                // along with the loading overlay.
                select_unlock.setVisibility(View.GONE);
                select_delete.setVisibility(View.GONE);
                photo_progress.setVisibility(View.GONE);
                // Full-size LinearLayout params with weight 3 let the add button take the space
                // left by the hidden buttons.
                LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                param.weight=3;
                Add_photo.setLayoutParams(param);
            }

            Add_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the multiple-image picker. The chosen images come back in
                    // onActivityResult under request code 2000.
                    Intent intent=new Intent(getActivity(), AlbumSelectActivity.class);
                    //set limit on number of images that can be selected
                    intent.putExtra("limit", 500);
                    startActivityForResult(intent, 2000);
                }
            });






        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a confirmed pick from the album picker is handled. A cancelled pick leaves the
            // vault as it is.
            if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
                // The picker returns Image objects. Only their paths are kept, in the static
                // HidePhoto.file list that the locking thread reads.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                file=new ArrayList<>();
                for (int i=0; i<images.size();i++){
                    file.add(images.get(i).path);
                }
                // This is the static dialog created in HidePhoto.onViewCreated. It is made
                // non-cancelable so the user cannot close it while images are being locked.
                barProgressDialog.setTitle("Locking Image ...");
                barProgressDialog.setMessage("Please wait ");

                barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                barProgressDialog.setProgress(0);
                barProgressDialog.setCancelable(false);
                barProgressDialog.setCanceledOnTouchOutside(false);
                barProgressDialog.setMax(file.size());
                barProgressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Same vault folder the listing scans. mkdirs also creates .App_lock when
                        // needed. If creation fails, no image is locked.
                        File folder=new File(Environment.getExternalStorageDirectory()+ File.separator+".App_lock"+File.separator+".Photo");
                        boolean success=true;
                        if (!folder.exists()){
                            success=folder.mkdirs();
                        }
                        if (success){

                            for (int i = 0; i<file.size();i++){
                                File image=new File(file.get(i));

                                try {

                                    // Files whose absolute path has no dot after its first
                                    // character are skipped without being moved.
                                    int pos = image.getAbsolutePath().lastIndexOf(".");
                                    if (pos > 0) {
                                        String ext = image.getAbsolutePath().substring(pos, image.getAbsolutePath().length());
                                        // The temporary name is the Base64 of the original
                                        // absolute path plus the original extension. Worked
                                        // example: "/storage/emulated/0/DCIM/a.jpg" is copied to
                                        // .Photo/<Base64 of that path>.jpg and then renamed to the
                                        // bare Base64.
                                        String base64 = Base64.encodeToString(image.getAbsolutePath().getBytes("UTF-8"), Base64.NO_WRAP);
                                        String fullname = base64 + ext;
                                        File f=new File(folder.getAbsolutePath()+File.separator+fullname);
                                        copy(image,f);



                                        // The original is deleted right after the copy, and the
                                        // extension is dropped afterwards. If the process stops
                                        // between the two steps, the extension stays, and the next
                                        // listing strips it again for jpg, jpeg, bmp and png
                                        // names.
                                        image.delete();

                                        if (f.exists()){
                                            File file2=new File(folder.getAbsolutePath()+File.separator+base64);

                                            f.renameTo(file2);
                                        }

                                        // The original path, now deleted, is scanned so the media
                                        // index can catch up with its removal.
                                        MediaScannerConnection.scanFile(getActivity(), new String[]{image.getAbsolutePath()}, null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                                    }
                                                });
                                        barProgressDialog.setProgress(i);
                                    }


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }




                            }

                           // Runs after every picked image has been tried. Failures are printed
                           // and skipped, and the reload shows whatever was locked.
                           barProgressDialog.dismiss();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Photo_vault()).commit();
                                }
                            });


                        }

                    }
                }).start();



            }
        }
        /**
         * Plain stream copy in 1 KB chunks. dst is overwritten if it exists, and both streams are
         * closed only when no exception is thrown.
         */
        public void copy(File src, File dst) throws IOException {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        }
        /**
         * Strips the final extension when the name ends in one of the listed extensions, matched
         * case-sensitively, so ".Jpg" is not stripped. Worked example: "abc.jpg" gives "abc". A
         * non-matching name, or one whose last dot is at index 0, gives an empty string.
         */
        private String removeImageExtension(String filePath) {



            if (filePath.endsWith(".jpg") ||
                    filePath.endsWith(".JPG") ||
                    filePath.endsWith(".jpeg") ||
                    filePath.endsWith(".JPEG") ||
                    filePath.endsWith(".bmp") ||
                    filePath.endsWith(".BMP") ||
                    filePath.endsWith(".png") ||
                    filePath.endsWith(".PNG")) {
                int pos = filePath.lastIndexOf(".");
                if (pos > 0) {
                    String onlyname=filePath.substring(0,pos);

                    return onlyname;
                }
            }

            return "";
        }
        /**
         * Same extension list and case rules as removeImageExtension.
         */
        private boolean hasImageExtension(String filePath) {
            // A name that passes here is passed to removeImageExtension by the listing. That
            // returns a non-empty name unless the last dot is at index 0.
            if (filePath.endsWith(".jpg") ||
                    filePath.endsWith(".JPG") ||
                    filePath.endsWith(".jpeg") ||
                    filePath.endsWith(".JPEG") ||
                    filePath.endsWith(".bmp") ||
                    filePath.endsWith(".BMP") ||
                    filePath.endsWith(".png") ||
                    filePath.endsWith(".PNG")) {
                return  true;
            }


            return false;
        }



        /**
         * Restores one hidden image. The file name is decoded from Base64 to the original absolute
         * path, the file is moved into the original folder under its encoded name, and then it is
         * renamed to its original name. A missing file, or a decoded path refused by
         * isRestorablePath, is skipped silently.
         */
        public void unlock_image(String path){
            File f=new File(path);
            if (f.exists()){

                try {
                    byte[] data=Base64.decode(f.getName(), Base64.NO_WRAP);
                    String text = new String(data, "UTF-8");
                    if (!HidePhoto.isRestorablePath(getActivity(), text)){
                        return;
                    }
                    File oldpath=new File(HidePhoto.getoldpath(text));
                    // mkdir creates only the last directory level. If a higher level is also
                    // missing, moveFile throws an IOException, which is printed.
                    if (!oldpath.exists()){
                        oldpath.mkdir();
                    }
                    // Points at the same directory as oldpath, so this second check finds it
                    // already handled.
                    File newfile=new File(oldpath.getAbsolutePath());
                    if (!newfile.exists()){
                        newfile.mkdir();
                    }

                    // The copy lands in the original folder under the encoded name first, and the
                    // rename below gives it back its original name.
                    moveFile(f,newfile);
                    // Rebuilds the path of the moved copy: getoldfile on the vault path yields "/"
                    // plus the encoded name.
                    File oldencode=new File(oldpath.getAbsolutePath()+HidePhoto.getoldfile(path));


                    // Worked example: text "/storage/emulated/0/DCIM/a.jpg" gives oldpath
                    // "/storage/emulated/0/DCIM" and restored_file "/storage/emulated/0/DCIM/a.jpg".
                    File restored_file=new File(oldpath.getAbsolutePath()+HidePhoto.getoldfile(text));
                    oldencode.renameTo(restored_file);


                    // The restored path is scanned so galleries can index the image again.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{restored_file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });





                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }



            }

        }

        /**
         * Same copy-then-delete as HidePhoto.moveFile. unlock_image calls this instance method.
         */
        private void moveFile(File file, File dir) throws IOException {
            File newFile = new File(dir, file.getName());
            FileChannel outputChannel = null;
            FileChannel inputChannel = null;
            try {
                outputChannel = new FileOutputStream(newFile).getChannel();
                inputChannel = new FileInputStream(file).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                inputChannel.close();
                file.delete();
            } finally {
                if (inputChannel != null) inputChannel.close();
                if (outputChannel != null) outputChannel.close();

            }

        }
        /**
         * Builds the photo adapter in the background, then attaches it with every group expanded,
         * behind a spinner. It reads the enclosing fragment's folder_list and all_image, so those
         * must be filled before execute.
         */
        public class ExpandLoader extends AsyncTask<String, String, Integer>{
            private final Context context;
            private ProgressDialog pgDialog;
            private final ExpandableListView expandview;
            private  Photo_adapter listAdapter;
            public  ExpandLoader(Context context,ExpandableListView expandableListView){
              this.context=context;
                this.expandview=expandableListView;


            }
            @Override
            protected void onPreExecute() {

                pgDialog=new ProgressDialog(context);
                pgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pgDialog.setCanceledOnTouchOutside(false);
                pgDialog.setMessage("Please wait");
                pgDialog.show();

            }

            @Override
            protected Integer doInBackground(String... params) {

                 // Runs on a background thread, so only the adapter is built here. Touching the
                 // list view waits for onPostExecute on the UI thread.
                 listAdapter = new Photo_adapter(getActivity(), folder_list,all_image);

                return 0;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                hide_photo_gallery.setAdapter(listAdapter);
                for (int i = 0; i < listAdapter.getGroupCount(); i++)
                    hide_photo_gallery.expandGroup(i);
                pgDialog.dismiss();


            }
        }
    }


    /**
     * Video tab with the same structure as Photo_vault, using .App_lock/.Video. New videos are
     * locked in onResume from SecondAdapter.video_selected, and unlocking goes through
     * unlock_video.
     */
    public static class Video_vault extends Fragment {
        private ArrayList<Video_details> video_list,folder__video_list;
        private ExpandableListView hide_video_gallery;
        /**
         * Created with the fragment, so each new Video_vault starts with an empty list that
         * onViewCreated fills.
         */
        private ArrayList<Video_details> all_video =new ArrayList<>();
        private InterstitialAd mInterstitialAd;
        private ImageButton select_unlock_video, select_delete_video, Add_video;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Drops selections left in the shared static VideoGrid.selected list by an earlier
            // instance.
            VideoGrid.selected.clear();
            return inflater.inflate(R.layout.video_vault_layout,container,false);
        }

        @Override
        public void onViewCreated(View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);



            // Each hidden video is named by the Base64 of its original absolute path, and any
            // suffix is cut off first. Base64 output contains no dot, so cutting at the first dot
            // removes only an appended suffix.
            File folder=new File(Environment.getExternalStorageDirectory()+File.separator+".App_lock"+File.separator+".Video");
            if (folder.exists()&&folder.isDirectory()){
                File[] files=folder.listFiles();
                if (files.length>0){
                    for (int i=0;i<files.length;i++){
                        try {
                            files[i].renameTo(new File(folder.getAbsolutePath() + File.separator + cutAtFirstDot(files[i].getName())));
                            // files[i] still refers to the name from the listing, not the one set
                            // by renameTo. An entry whose decode or parse throws is skipped by the
                            // catch.
                            byte[] data=Base64.decode(files[i].getName(), Base64.NO_WRAP);
                            String text = new String(data, "UTF-8");
                            File fulladd=new File(text);
                            // The group name is the last segment of the original parent folder, as
                            // for photos.
                            String getfolder=fulladd.getParent().substring(fulladd.getParent().lastIndexOf(File.separator)+1);
                            all_video.add(new Video_details(getfolder,files[i].getName()));

                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        // Empty files are deleted after the attempt to list them.
                        if (files[i].length()==0){
                            files[i].delete();
                        }



                    }
                }
            }

            // These views are searched in the activity's whole hierarchy.
            select_unlock_video=(ImageButton) getActivity().findViewById(R.id.select_unlock_video);
            select_delete_video=(ImageButton) getActivity().findViewById(R.id.select_delete_video);
            Add_video=(ImageButton) getActivity().findViewById(R.id.Add_video);



            if (all_video.size()!=0){


                // Sorting by folder name matters because the grouping loop keeps only the
                // comparison with the last group. With sorted input, a group is added each time
                // the folder changes.
                Collections.sort(all_video, new Comparator<Video_details>() {
                    public int compare(Video_details lhs, Video_details rhs) {
                        return lhs.getFolder_name().compareTo(rhs.getFolder_name());
                    }
                });

                folder__video_list=new ArrayList<>();
                video_list=new ArrayList<>();

                if (folder__video_list.size()==0){
                    folder__video_list.add(all_video.get(0));

                }
                for (int i=0;i<all_video.size();i++){
                    boolean newfolder=false;

                    for (int j=0;j<folder__video_list.size();j++){
                        if (!folder__video_list.get(j).getFolder_name().equals(all_video.get(i).getFolder_name())){
                            newfolder=true;
                        }
                        else{
                            newfolder=false;
                        }

                    }
                    if (newfolder){
                        folder__video_list.add(all_video.get(i));
                    }
                }
                for (int i=0;i<folder__video_list.size();i++){

                }

                for (int i=0;i<all_video.size();i++){


                }


                // The gallery view is fetched only when there are videos. The adapter is built on
                // a worker thread and attached on the main looper.
                hide_video_gallery=(ExpandableListView)getActivity().findViewById(R.id.hide_video_gallery);
                new Thread(new Runnable()
                {

                    public void run() {


                        final VideoAdapter listAdapter = new VideoAdapter(view.getContext(), folder__video_list,all_video);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {


                                hide_video_gallery.setAdapter(listAdapter);
                                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                                }


                            }
                        });

                    }
                }).start();
                // Same one-open-group rule as the photo gallery.
                hide_video_gallery.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    int previousGroup = -1;

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if(groupPosition != previousGroup)

                            hide_video_gallery.collapseGroup(previousGroup);
                        previousGroup = groupPosition;
                    }
                });
                // Any exception thrown while starting the unlock is caught and dropped here, so
                // that case shows no message.
                select_unlock_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (VideoGrid.selected.size()==0){
                                Toast.makeText(getActivity(), "Please Selecte Video",Toast.LENGTH_SHORT).show();
                            }
                            else {
                                final ArrayList<String> selected_video=VideoGrid.selected;






                              final ProgressDialog progressDialog=new ProgressDialog(getActivity());
                                progressDialog.setTitle("Unlocking Video ...");
                                progressDialog.setMessage("Please wait ");

                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setProgress(0);
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setMax(selected_video.size());
                                progressDialog.show();

                                // Unlocks the selected videos in order on a worker thread, then
                                // reloads the tab on the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i<selected_video.size();i++) {
                                            unlock_video(selected_video.get(i));
                                            progressDialog.setProgress(i);

                                        }

                                        progressDialog.dismiss();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Video_vault()).commit();

                                            }
                                        });

                                    }
                                }).start();


                            }
                        }catch (Exception e){

                        }




                    }
                });


                // Deletes the selected hidden video files outright rather than restoring them,
                // then reloads the tab.
                select_delete_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (VideoGrid.selected.size()==0){
                            Toast.makeText(getActivity(), "Please Selecte Video",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            final ArrayList<String> selected_video=VideoGrid.selected;
                            final ProgressDialog progressDialog=new ProgressDialog(getActivity());
                           progressDialog.setTitle("Deleting Image ...");
                            progressDialog.setMessage("Please wait ");

                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgress(0);

                            progressDialog.setMax(selected_video.size());
                            progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i<selected_video.size();i++) {
                                        File file=new File(selected_video.get(i));
                                      file.delete();
                                        progressDialog.setProgress(i);

                                    }
                                    progressDialog.dismiss();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Video_vault()).commit();
                                        }
                                    });

                                }
                            }).start();



                        }
                    }
                });

            }
            else{
                // With no hidden videos, the unlock and delete buttons are hidden and the add
                // button fills the row with weight 3. No gallery or expand listener is set up.
                select_unlock_video.setVisibility(View.GONE);
                select_delete_video.setVisibility(View.GONE);
                LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                param.weight=3;
                Add_video.setLayoutParams(param);
            }
            Add_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the video picker. Nothing handles its result here; onResume reads
                    // SecondAdapter.video_selected when the fragment returns to the foreground.
                    Intent i=new Intent(getActivity(), VideoActivity.class);
                    startActivityForResult(i,REQUST_VIDEO);
                }
            });

        }

        /**
         * Returns the name up to its first dot, or the whole name when it has none. Worked
         * example: "abc.mp4" gives "abc", and "a.b.c" gives "a".
         */
        private String cutAtFirstDot(String name) {

                   int dot=name.indexOf(".");

                if (dot != -1)
                {
                    name= name.substring(0, dot);
                }



            return name;
        }
        /**
         * Same restore steps as unlock_image: decode the name to the original path, check it with
         * isRestorablePath, move the file into the original folder under its encoded name, rename
         * it, and scan it. Its moveFile call resolves to the static HidePhoto.moveFile.
         */
        public void unlock_video(String path){
            File f=new File(path);
            if (f.exists()){

                try {


                    byte[] data=Base64.decode(f.getName(), Base64.NO_WRAP);
                    String text = new String(data, "UTF-8");
                    if (!HidePhoto.isRestorablePath(getActivity(), text)){
                        return;
                    }

                    File oldpath=new File(HidePhoto.getoldpath(text));
                    if (!oldpath.exists()){
                        // Only the last missing level is created. If more levels are missing,
                        // moveFile throws, and the exception is printed.
                        oldpath.mkdir();
                    }
                    File newfile=new File(oldpath.getAbsolutePath());
                    if (!newfile.exists()){
                        newfile.mkdir();
                    }

                    moveFile(f,newfile);
                    // The last segment of the vault path, with its slash, names the copy just
                    // moved into the original folder.
                    File oldencode=new File(oldpath.getAbsolutePath()+HidePhoto.getoldfile(path));

                    // getoldfile on the decoded path gives "/v.mp4" for
                    // "/storage/emulated/0/Movies/v.mp4", so the copy gets back its original name
                    // in its original folder.
                    File restored_file=new File(oldpath.getAbsolutePath()+HidePhoto.getoldfile(text));
                    oldencode.renameTo(restored_file);


                    // Scans the restored file so the media index can list it again. The completion
                    // callback does nothing.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{restored_file.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });





                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }



            }

        }

        /**
         * Locks pending videos each time the fragment resumes. If SecondAdapter.video_selected
         * holds paths, they are moved into the vault on a worker thread, the list is cleared, and
         * the tab reloads. An empty list does nothing.
         */
        @Override
        public void onResume() {
            super.onResume();
            try {

                // A reference to the shared static list. Clearing it at the end stops the next
                // onResume from locking the same paths again.
                final ArrayList<String> video_seelcted =SecondAdapter.video_selected;

                if (video_seelcted.size()!=0) {
                    final ProgressDialog progressDialog=new ProgressDialog(getActivity());
                    progressDialog.setTitle("locking Image ...");
                    progressDialog.setMessage("Please wait ");

                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMax(SecondAdapter.video_selected.size());
                    progressDialog.show();
                    Thread t= new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The vault folder is created first. If mkdirs fails, no video is moved.
                        File folder=new File(Environment.getExternalStorageDirectory()+ File.separator+".App_lock"+File.separator+".Video");
                        boolean success=true;
                        if (!folder.exists()){
                            success=folder.mkdirs();
                        }
                        if (success){
                            for (int i=0;i< SecondAdapter.video_selected.size();i++){
                                try {
                                    File getvideo=new File(SecondAdapter.video_selected.get(i));
                                    // The Base64 name is computed from the original absolute path
                                    // before the move, because that path is what unlock decodes.
                                    String base64 = Base64.encodeToString(getvideo.getAbsolutePath().getBytes("UTF-8"), Base64.NO_WRAP);
                                    // moveFile keeps the original name, the MediaStore rows for
                                    // the old path are removed, and the copy is then renamed.
                                    // Worked example: /storage/emulated/0/Movies/v.mp4 becomes
                                    // .App_lock/.Video/v.mp4, then .App_lock/.Video/<Base64 of
                                    // that path>.
                                    moveFile(getvideo,folder);
                                    deleteFileFromMediaStore(getContext().getContentResolver(), getvideo);




                                    File oldfile=new File(folder.getAbsolutePath()+File.separator+getvideo.getName());
                                    File newfile=new File(folder.getAbsolutePath()+File.separator+base64);
                                    oldfile.renameTo(newfile);
                                    // The loop index is copied into a final local so the posted
                                    // runnable can capture it. Progress updates go through the
                                    // main looper.
                                    final int finalI = i;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {

                                            progressDialog.setProgress(finalI);

                                        }
                                    });




                                }
                                catch (Exception e){
                                    // A failing video is printed and skipped, and the rest are
                                    // still tried.
                                    e.printStackTrace();
                                }
                            }


                                    // Dismissing, clearing the shared list and reloading all
                                    // happen once on the main thread, after the loop.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {

                                            progressDialog.dismiss();
                                            video_seelcted.clear();
                                            getFragmentManager().beginTransaction().replace(R.id.hide_frame,new Video_vault()).commit();
                                        }
                                    });
                        }

                    }
                });
                    t.start();
                    // The listener is attached after the thread starts. The dialog is set
                    // non-cancelable, so back presses and outside touches do not trigger it.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            t.interrupt();
}
                    });
                }
            }catch (Exception e){

            }

        }
        /**
         * Removes the MediaStore rows that point at a file's path. It tries the canonical path
         * first, then the absolute path if nothing matched and the two differ. Worked example: if
         * /sdcard is a symbolic link, a row stored as /sdcard/Movies/v.mp4 is missed by the
         * canonical form and caught by the second delete.
         */
        public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                // If the canonical path cannot be resolved, the absolute path is used, and the
                // fallback below is skipped because the two are then equal.
                canonicalPath = file.getAbsolutePath();
            }
            // The "external" files table covers every media type, so one delete reaches video,
            // image and other rows.
            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = contentResolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
        }


        /**
         * AsyncTask that copies one video into dir with percent progress, deletes the source,
         * removes its MediaStore rows, and renames the copy to the Base64 of the original absolute
         * path. It returns "success" or "failed".
         */
        public static class LockingVideo extends AsyncTask<String,Integer,String> {
            private final File file;
            private final File dir;
            private ProgressDialog progressBar;
            private final Activity activity;



            public LockingVideo(File file, File dir, Activity activity) {
                this.dir=dir;
                this.file=file;
                this.activity = activity;
            }

            /**
             * Dialog creation is posted to the main looper. onPostExecute dismisses the dialog, so
             * it depends on that posted runnable having run first.
             */
            protected void onPreExecute() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        progressBar=new ProgressDialog(activity);
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setCanceledOnTouchOutside(false);
                        progressBar.setProgress(0);
                        progressBar.show();
                    }
                });

                super.onPreExecute();
            }

            /**
             * Forwards the latest percent to the dialog on the main thread.
             */
            @Override
            protected void onProgressUpdate(final Integer... values) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setProgress(values[0]);

                    }
                });

            }

            protected String doInBackground(String... params) {


                try{
                    // Creates dir, with any missing parents, before the output file is opened.
                    if(dir.exists()==false) {
                        dir.mkdirs();
                    }

                    InputStream in = null;
                    OutputStream out = null;
                    String inputPath = file.getPath();

                    in = new FileInputStream(inputPath);
                    out = new FileOutputStream(dir + File.separator + file.getName());

                    byte[] buffer = new byte[1024];
                    int read;
                    int total = 0;
                    int count;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        // The percent is the bytes copied so far times 100, divided by the file
                        // length. Worked example: 512 bytes read of a 1024-byte file gives 50. An
                        // empty file ends the loop on its first read, before any division.
                        total += read;
                        // publishing the progress....
                        count = (int) ((total * 100) / file.length());
                        publishProgress(count);
                    }


                    // write the output file
                    out.flush();

                    // close files
                    in.close();
                    in = null;
                    // The source is deleted only after both streams close without error. Any
                    // exception in the copy is swallowed, and the steps below still run.
                    out.close();
                    out = null;
                    File source = new File(inputPath);
                    source.delete();
                }
                catch(FileNotFoundException fnfe1){

                }catch(Exception e){

                }

                // The MediaStore rows are removed and the rename is attempted even when the copy
                // failed. If no copy exists, renameTo just returns false.
                try {
                    deleteFileFromMediaStore(activity.getContentResolver(),file);
                    // The Base64 name is built from the original file's absolute path, the form
                    // that unlock decodes back.
                    final byte[] data=file.getAbsolutePath().getBytes("UTF-8");


                        File oldfile=new File(dir+File.separator+file.getName());



                        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
                        File newfile=new File(dir.getAbsolutePath()+File.separator+base64);
                        oldfile.renameTo(newfile);

                        return "success";


                } catch (Exception e) {
                    e.printStackTrace();
                    return "failed";
                }

            }


            /**
             * Closes the progress dialog. The result string is not shown to the user.
             */
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressBar.dismiss();

            }

        }


    }









}
