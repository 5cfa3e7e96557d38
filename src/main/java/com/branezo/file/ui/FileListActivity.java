/*
 * Lets the user browse local storage folders, starting at a fixed root path. It keeps a stack of
 * visited folders and the current path, and loads each listing asynchronously through the view
 * model, showing an empty view when a folder has no entries. Selection mode is a flag held in the
 * view model. It decides whether the toolbar shows delete or cloud and which popup menu layout is
 * inflated. Back first leaves selection mode, then returns to the parent folder, and only at the
 * root finishes the activity. The popup menu offers new folder and sort in normal mode, and select
 * all and upload in selection mode.
 */
package com.branezo.file.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.branezo.file.R;
import com.branezo.file.content.FileBean;
import com.branezo.file.content.FileConfiguration;
import com.branezo.file.content.FileContent;
import com.branezo.file.databinding.ActivityFileListBinding;
import com.branezo.file.ui.adapter.FileListAdapter;
import com.branezo.file.ui.dialog.CreateFolderDialog;
import com.branezo.file.ui.dialog.DeleteDialog;
import com.branezo.file.ui.dialog.FileSortDialog;
import com.branezo.file.util.FileUtil;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.download.UploadManager;
import com.branezo.toolkit.vm.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class FileListActivity extends BaseActivity<FileListViewModel, ActivityFileListBinding> {
    /**
     * Starting folder of the browser, and the folder at which back finishes the activity instead
     * of going to a parent folder.
     */
    private static final String ROOT_PATH = "/storage/emulated/0";

    //当前显示的文件夹路径
    private String nowPath = "";
    //回退栈
    private ArrayList<String> backList;
    /**
     * Created in initListRecyclerView; the getData callback, the menus and defaultTitle all read
     * its selection.
     */
    private FileListAdapter fileListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Android6.0以上状态栏字体变色
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        // binding and viewModel are used only after super.onCreate returns.
        super.onCreate(savedInstanceState);
        //本地存储路径初始化
        String path = ROOT_PATH;
        // Points the shared configuration at the root so that initData loads the root first;
        // getFileList later overwrites this path on every load.
        FileContent.getFileConfig().setFilePath(path);
        backList = new ArrayList<>();
        backList.add(path);
        nowPath = path;

        // The adapter must exist before initData starts a load, because the load callback writes
        // into it.
        initView();
        initData();
    }

    private void initView() {
        initTitleBar();
        initListRecyclerView();
    }

    private void initTitleBar() {
        binding.fileListToolBar
                .setNavigationOnClickListener(v -> onBackPressed());
        binding.fileListEmptyPic
                .setImageResource(FileContent.getEmptyRes());
        binding.toolbarTitle
                .setText(getString(R.string.title));
        // The selection is captured once here, and the delete callback removes exactly that list.
        // An empty selection only shows a toast. After the deletions the current folder is
        // reloaded and selection mode is left.
        binding.delete.setOnClickListener(v -> {
            ArrayList<FileBean> selectData = fileListAdapter.getSelectData();
            viewModel.showDeleteDialog(fileListAdapter.getSelectData(), () ->
                            Toast.makeText(FileListActivity.this, getString(R.string.please_select_delete_file), Toast.LENGTH_SHORT).show(),
                    () -> DeleteDialog.newInstance(fileName ->
                            viewModel.deleteFile(selectData, () -> {
                                Toast.makeText(FileListActivity.this, fileName, Toast.LENGTH_SHORT).show();
                                getData(nowPath);
                                defaultTitle();
                            }), selectData).showNow(getSupportFragmentManager(), "deleteFile")
            );
        });

        // In selection mode the toolbar swaps cloud for delete before the popup opens.
        binding.menu.setOnClickListener(v -> {
            if (viewModel.isCheckBoxShow()) {
                binding.cloud.setVisibility(View.GONE);
                binding.delete.setVisibility(View.VISIBLE);
            }
            showPopMenu(v);
        });
        binding.cloud.setOnClickListener(v ->
                startActivity(new Intent(FileListActivity.this, TransferFileActivity.class)));
    }

    private void initData() {
        viewModel.setDefaultSort();
        getData(FileContent.getFileConfig().getFilePath());
    }

    /**
     * Returns the top of the folder stack, or null when the stack is empty.
     */
    @Nullable
    private String getThisFilePath() {
        if (backList.size() == 0) {
            return null;
        }
        return backList.get(backList.size() - 1);
    }

    private void initListRecyclerView() {
        fileListAdapter = new FileListAdapter(this);
        //点击事件
        fileListAdapter.setItemClickByAnim((view, position, data) -> {
            if (viewModel.isCheckBoxShow()) {
                fileListAdapter.boxLayoutClick(position, data);
                return;
            }
            if (data.isFile()) {
                if (FileContent.getFileConfig().isManage()) {
                    fileListAdapter.boxLayoutClick(position, data);
                } else {
                    Toast.makeText(FileListActivity.this, getString(R.string.no_support_preview), Toast.LENGTH_SHORT).show();
                }
            } else {
                backList.add(data.getFilePath());
                String childPath = data.getFilePath();
                getData(childPath);
                nowPath = childPath;
            }
        });//长按事件
        // Outside selection mode the pressed item is toggled first. Selection mode is entered only
        // when manage is off and both long-click flags are on; returning true then consumes the
        // press.
        fileListAdapter.setOnLongClickListener((view, position, item) -> {
            if (!viewModel.isCheckBoxShow()) {
                fileListAdapter.boxLayoutClick(position, item);
            }

            if (!FileContent.getFileConfig().isManage()
                    && FileContent.getFileConfig().isNeedLongClick()
                    && FileContent.getFileConfig().isOnlyFileHasLongClick()) {
                viewModel.setCheckBoxShow(true);
                binding.fileListToolBar.setNavigationIcon(R.drawable.file_close);

                binding.delete.setVisibility(View.VISIBLE);
                binding.cloud.setVisibility(View.GONE);

                return true;
            }
            return false;
        });
        // Only a check updates the title. If selection mode is already on, the title shows the
        // count. If not, this check turns selection mode on and the title shows 0 rather than the
        // count.
        fileListAdapter.setChangeListener((checked, count) -> {
            if (checked) {
                if (viewModel.isCheckBoxShow()) {
                    binding.toolbarTitle
                            .setText(getString(R.string.selected_count, count));
                } else {
                    viewModel.setCheckBoxShow(true);
                    binding.toolbarTitle
                            .setText(getString(R.string.selected_count, 0));
                }
            }
        });
        // Takes the configured manage flag at start; defaultTitle later forces it to false.
        fileListAdapter.setManage(FileContent.getFileConfig().isManage());
        binding.fileListListRecyclerView
                .setLayoutManager(new LinearLayoutManager(this));
        binding.fileListListRecyclerView
                .setAdapter(fileListAdapter);
        // Hands the refresh layout to FileContent with a callback that reloads whatever folder is
        // current at the time of the refresh.
        FileContent.property(binding.fileListRefreshLayout,
                () -> getData(nowPath));
    }

    //加载文件列表
    public void getData(String path) {
        // The spinner is switched off in both branches of the callback. A null list counts as
        // empty, so a failed load also clears the list and shows the empty view.
        binding.fileListRefreshLayout.setRefreshing(true);
        viewModel.getFileList(FileListActivity.this, path, data -> {
            if (data != null && data.size() != 0) {
                //文件列表更新
                fileListAdapter.setDatas(data);
                //文件列表重置到开头
                binding.fileListListRecyclerView.scrollToPosition(0);
                // Hides the empty view left over from a previous empty folder.
                binding.fileListEmptyLayout.setVisibility(View.GONE);
            } else {
                fileListAdapter.clear();
                binding.fileListEmptyLayout.setVisibility(View.VISIBLE);
            }

            binding.fileListRefreshLayout.setRefreshing(false);
        });

    }

    @Override
    public void onBackPressed() {
        // With the stack [root, root/A, root/A/B], one back press pops to root/A and loads it, the
        // next pops to root, and a third finishes the activity.
        String path = getThisFilePath();
        //判断选中状态
        if (viewModel.isCheckBoxShow()) {
            defaultTitle();
            return;
        }
        //判断跟路径
        if (!TextUtils.isEmpty(path)) {
            if (path == null || !path.equals(ROOT_PATH)) {
                backList.remove(backList.size() - 1);
                // The root entry at the bottom is never popped, so the stack still holds an entry
                // here and the new top is non-null.
                path = getThisFilePath();
                getData(path);
                nowPath = path;
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        FileUtil.resetAll();
        super.onDestroy();
        if (fileListAdapter != null) {
            fileListAdapter.reset();
        }
        backList.clear();
    }

    public void showPopMenu(View view) {
        // The window is already shown when it returns. Its layout comes from the view model's
        // selection flag, so the branch below must match that layout's view ids.
        PopupWindow popupWindow = initPopupWindow(view);
        if (viewModel.isCheckBoxShow()) {
            showCheckPop(popupWindow);
        } else {
            showNormalPop(popupWindow);
        }
    }

    private PopupWindow initPopupWindow(View view) {
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // The inflated layout is the selection or the normal menu, depending on the view model
        // flag at this moment.
        PopupWindow pop = new PopupWindow(getLayoutInflater().
                inflate(viewModel.getPopLayoutId(), null),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background together with outside-touchable lets a tap outside the popup dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(android.R.style.Animation_Dialog);
        // y is the top of the visible frame plus the toolbar height, which pins the popup just
        // under the toolbar at the end edge; for example, a frame top of 72 px and a 168 px
        // toolbar give y = 240.
        pop.showAtLocation(view, Gravity.TOP | Gravity.END,
                0, outRect.top + binding.fileListToolBar.getHeight());
        return pop;
    }

    private void showCheckPop(PopupWindow popupWindow) {
        AppCompatTextView selectAll = popupWindow.getContentView().findViewById(R.id.selectAll);
        AppCompatTextView syncFiles = popupWindow.getContentView().findViewById(R.id.syncFiles);
        // Upload is enabled and drawn in the darker colour only when at least one item is
        // selected.
        boolean state = fileListAdapter.getSelectData().size() != 0;
        syncFiles.setEnabled(state);
        syncFiles.setTextColor(ContextCompat.getColor(getApplicationContext(),
                state ? R.color.file_333333 : R.color.file_bbbbb9));
        selectAll.setOnClickListener(v -> {
            popupWindow.dismiss();
            fileListAdapter.selectAll();
            binding.toolbarTitle
                    .setText(getString(R.string.selected_count,
                            fileListAdapter.getSelectData().size()));
        });
        syncFiles.setOnClickListener(v -> {
            // Uploads only when the stored transfer setting is on.
            if (PrefManager.getInstance().getFileTransferState()) {

                boolean isMax = true;
                boolean isFile = true;
                ArrayList<FileBean> fileArr = fileListAdapter.getSelectData();
                // The loop stops at the first entry of 100 MiB (104,857,600 bytes) or more, or at
                // the first folder, so the earliest offender decides the message; [folder, 200 MB
                // file] gives the folder toast.
                for (FileBean file : fileArr) {
                    if (file.getOriginalSize() >= (100 * 1024 * 1024)) {
                        isMax = false;
                        break;
                    }
                    if (new File(file.getFilePath()).isDirectory()) {
                        isFile = false;
                        break;
                    }
                }
                if (!isMax) {
                    Toast.makeText(FileListActivity.this, getString(R.string.sync_file_too_large), Toast.LENGTH_SHORT).show();
                } else if (!isFile) {
                    Toast.makeText(FileListActivity.this, getString(R.string.do_not_support_upload_folder), Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<String> fileL = new ArrayList<>();
                    for (FileBean fileBean : fileArr) {
                        fileL.add(fileBean.getFilePath());
                    }
                    // Only plain files under the limit reach here; they are passed on as their
                    // path strings.
                    UploadManager.instance().beginUploadFile(fileL);
                }


            } else {
                Toast.makeText(FileListActivity.this, R.string.sync_files_disable_tips, Toast.LENGTH_SHORT).show();
            }
            // Every branch, including a disabled setting or a rejected selection, closes the menu
            // and leaves selection mode.
            popupWindow.dismiss();
            defaultTitle();
        });
    }

    private void showNormalPop(PopupWindow popupWindow) {
        AppCompatTextView newFolder = popupWindow.getContentView().findViewById(R.id.newFolder);
        AppCompatTextView sort = popupWindow.getContentView().findViewById(R.id.sort);
        newFolder.setOnClickListener(v -> {
            popupWindow.dismiss();
            // The folder is created in the folder on screen, and the list is reloaded only on
            // success.
            CreateFolderDialog.newInstance(nowPath,
                    new CreateFolderDialog.CreateFolderListener() {
                        @Override
                        public void fileAlreadyExist() {
                            Toast.makeText(FileListActivity.this, R.string.folder_already_exists, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void createSuccess(int messageId) {
                            Toast.makeText(FileListActivity.this, messageId, Toast.LENGTH_LONG).show();
                            getData(nowPath);
                        }

                        @Override
                        public void createFail(int messageId) {
                            Toast.makeText(FileListActivity.this, messageId, Toast.LENGTH_LONG).show();
                        }
                    }).showNow(getSupportFragmentManager(), "create folder");
        });
        sort.setOnClickListener(v -> {
            popupWindow.dismiss();
            // position is an index into the view model's sort list. Exactly that option is marked
            // selected, its field and direction codes are written to the shared configuration, and
            // the current folder is reloaded to apply them.
            FileSortDialog dialog = FileSortDialog.newInstance(position -> {
                for (int i = 0; i < viewModel.getSortList().size(); i++) {
                    viewModel.getSortList().get(i).setSelected(i == position);
                }
                FileConfiguration fileConfiguration = FileContent.getFileConfig();
                fileConfiguration.setSortordBy(viewModel.getSortList().get(position).getSortordBy());
                fileConfiguration.setSortord(viewModel.getSortList().get(position).getSortord());
                getData(nowPath);
            });
            // Passes the view model's list, whose selected flags mark the active option.
            dialog.setSortList(viewModel.getSortList());
            dialog.showNow(getSupportFragmentManager(), "fileSort");
        });
    }

    /**
     * Leaves selection mode and restores the normal toolbar. The adapter's manage flag is set to
     * false whatever the configuration holds.
     */
    public void defaultTitle() {
        binding.toolbarTitle.setText(getString(R.string.title));
        fileListAdapter.setManage(false);
        viewModel.setCheckBoxShow(false);
        binding.fileListToolBar.setNavigationIcon(R.drawable.file_back);
        binding.delete.setVisibility(View.GONE);
        binding.cloud.setVisibility(View.VISIBLE);
    }
}
