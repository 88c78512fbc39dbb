/*
 * Routes a tap on a file-list entry to the action that fits it: nothing for padding items,
 * creating a folder, opening a subfolder, or opening a file. Files are dispatched by extension,
 * first through MimeTypes and then through FileTypes checks, to an image, video, audio, PDF or
 * text viewer fragment. Any other known type is opened on a background thread behind a progress
 * dialog. All state it touches lives on the owning FolderListFragment: its activity and fragment
 * manager, its path navigator and its reusable progressDialog.
 */
package com.melrovik.privatebox.layout;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.service.MusicBindService;
import com.melrovik.privatebox.view.AudioIconView;

import java.io.File;

import unnamed.AudioPlayFragment;
import unnamed.BackgroundExecutor;
import unnamed.FileItem;
import unnamed.FileTypes;
import unnamed.ImageViewerFragment;
import unnamed.MimeTypes;
import unnamed.OpenFileRunnable;
import unnamed.PdfExplorerFragment;
import unnamed.TextViewerFragment;
import unnamed.UiHelper;
import unnamed.VideoPlayFragment;

/**
 * Listener the folder list calls for each item tap; it keeps no state of its own beyond the
 * fragment it serves.
 */
public final class FolderItemClickHandler implements FolderListFragment.FolderItemClickListener {

    public final FolderListFragment folderListFragment;

    public FolderItemClickHandler(FolderListFragment folderListFragment) {
        this.folderListFragment = folderListFragment;
    }

    /**
     * Switches on item.type first, so type -4 and -3 entries never reach the directory or file
     * branches even if isDirectory is set.
     */
    public final void onItemClick(FileItem item) {
        switch (item.type) {
            // Type -4 entries are the empty slots used to pad the last grid row, so a tap on them
            // does nothing.
            case -4:
                return;
            case -3:
                // Creates a directory named item.name inside item.path. mkdir returns false when
                // the directory already exists or cannot be made, and both cases show the same
                // toast.
                File newDir = new File(item.path, item.name);
                if (newDir.mkdir()) {
                    // Reloads the parent path so the new folder shows up in the list.
                    this.folderListFragment.loadFolder(item.path);
                } else {
                    Toast.makeText(this.folderListFragment.requireActivity(), R.string.fail_to_create_folder, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                if (item.isDirectory) {
                    // Moves the list into the folder, then refreshes the breadcrumb bar with the
                    // same path so the two stay in step.
                    this.folderListFragment.navigateTo(item.path);
                    this.folderListFragment.pathNavigator.refreshPath(item.path, true);
                } else {
                    final FolderListFragment fragment = this.folderListFragment;
                    String fileExtension = item.extension;
                    final FragmentActivity activity = fragment.requireActivity();

                    // A file with no extension, or one MimeTypes does not know, gets the same
                    // unknown-media toast.
                    if (!fileExtension.isEmpty()) {
                        String mimeType = MimeTypes.getMimeType(fileExtension);
                        if (mimeType != null) {
                            FragmentManager fm;
                            FragmentTransaction transaction;
                            // The order of these checks decides the viewer. An extension whose
                            // MIME type contains "image" opens in the image viewer before the
                            // video, audio and PDF checks are tried.
                            if (mimeType.contains("image")) {
                                fm = activity.getSupportFragmentManager();
                                transaction = fm.beginTransaction();
                                String imagePath = item.path;
                                ImageViewerFragment imageFragment = new ImageViewerFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("IMAGE_PATH", imagePath);
                                bundle.putString("param2", "");
                                imageFragment.setArguments(bundle);
                                // The viewer replaces the list in root_main under the list's own
                                // tag "folder_data_list", so later lookups by that tag find the
                                // viewer.
                                transaction.replace(R.id.root_main, imageFragment, "folder_data_list");
                                transaction.commit();
                            } else if (FileTypes.isVideo(fileExtension)) {
                                String videoPath = item.path;
                                FragmentManager fm2 = fragment.requireActivity().getSupportFragmentManager();
                                FragmentTransaction transaction2 = fm2.beginTransaction();
                                // The list is hidden rather than removed, so it can be shown again
                                // unchanged when the player goes away.
                                Fragment folderFrag = fm2.findFragmentByTag("folder_data_list");
                                if (null != folderFrag) {
                                    transaction2.hide(folderFrag);
                                }
                                // Any player already under "audio_data_list" is removed first, so
                                // at most one player fragment sits in canhide_layout.
                                Fragment videoFrag = fm2.findFragmentByTag("audio_data_list");
                                if (videoFrag != null) {
                                    transaction2.remove(videoFrag);
                                }
                                Fragment videoPlayFragment = new VideoPlayFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("VIDEO_PATH", videoPath);
                                bundle.putString("VIDEO_SERIAL", "");
                                videoPlayFragment.setArguments(bundle);
                                transaction2.add(R.id.canhide_layout, videoPlayFragment, "audio_data_list");
                                fragment.requireActivity().findViewById(R.id.canhide_layout).setVisibility(View.VISIBLE);
                                transaction2.commit();
                            } else if (FileTypes.isAudio(fileExtension)) {
                                // Recolours the main bar and the audio icon before playback and
                                // calls stop on the icon to reset it.
                                UiHelper.setMainBarBackground(activity, R.color.elephant_black);
                                AudioIconView audioIconView = activity.findViewById(R.id.audio_btn);
                                audioIconView.setGroundColor(fragment.getResources().getColor(R.color.elephant_black));
                                audioIconView.setVisibility(View.VISIBLE);
                                audioIconView.stop();

                                FragmentManager fm3 = activity.getSupportFragmentManager();
                                FragmentTransaction transaction3 = fm3.beginTransaction();
                                Fragment listAudioFrag = fm3.findFragmentByTag("folder_data_list");
                                if (null != listAudioFrag) {
                                    transaction3.hide(listAudioFrag);
                                }
                                Fragment audioFragment = fm3.findFragmentByTag("audio_data_list");
                                if (audioFragment != null) {
                                    transaction3.remove(audioFragment);
                                }
                                // Stops the music service before the new player is added, so the
                                // old track and the new one do not play together.
                                activity.stopService(new Intent(activity, MusicBindService.class));

                                Fragment audioPlay = AudioPlayFragment.newInstance(item.path);
                                activity.findViewById(R.id.canhide_layout).setVisibility(View.VISIBLE);
                                transaction3.add(R.id.canhide_layout, audioPlay, "audio_data_list");
                                // 固定为竖屏
                                activity.setRequestedOrientation(1);

                                transaction3.commit();
                            } else if ("pdf".equalsIgnoreCase(fileExtension)) {
                                fm = activity.getSupportFragmentManager();
                                transaction = fm.beginTransaction();
                                String pdfPath = item.path;
                                Fragment pdfFragment = new PdfExplorerFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("PDF_PATH", pdfPath);
                                pdfFragment.setArguments(bundle);
                                transaction.replace(R.id.root_main, pdfFragment, "folder_data_list");
                                transaction.commit();
                            } else if (mimeType.contains("text")
                                    && !"txt".equalsIgnoreCase(fileExtension)
                                    && !"txtz".equalsIgnoreCase(fileExtension)) {
                                FragmentManager fm4 = activity.getSupportFragmentManager();
                                FragmentTransaction transaction4 = fm4.beginTransaction();
                                String textPath = item.path;
                                Fragment textFragment = new TextViewerFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("HTML_PATH", textPath);
                                bundle.putString("suffix", fileExtension);
                                textFragment.setArguments(bundle);
                                transaction4.replace(R.id.root_main, textFragment, "folder_data_list");
                                transaction4.commit();
                            } else {
                                // The dialog is built once per fragment and reused. It is stored
                                // on the fragment so the background runnable can reach it.
                                if (fragment.progressDialog == null) {
                                    fragment.progressDialog = (AlertDialog) UiHelper.createProgressDialog(activity);
                                }
                                fragment.progressDialog.show();
                                // OpenFileRunnable receives the fragment, the item and the
                                // activity, and does the open off the main thread.
                                BackgroundExecutor.getExecutor().execute(new OpenFileRunnable(fragment, item, activity, 6));
                            }
                        } else {
                            Toast.makeText(activity, R.string.info_unknown_meidatype, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.info_unknown_meidatype, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
