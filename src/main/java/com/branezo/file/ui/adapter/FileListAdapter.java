/*
 * Binds a list of files and folders into two row layouts and keeps a multi-select state over them.
 * bindView sends each row to setFileData or setFolderData. Both show the selection box only while
 * isManage is true and send box taps to boxClick. boxClick, selectAll, setQWLastState and reset
 * keep two shared structures in step: selectData holds the chosen beans, and boxMap holds a
 * checked flag per row position. A pick is refused with a toast when the file is over the
 * configured size limit or, outside qw mode, when the count limit is reached; changeListener and
 * qwListener hear about accepted changes.
 */
package com.branezo.file.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.file.R;
import com.branezo.file.common.FileAdapter;
import com.branezo.file.common.FileTypeManage;
import com.branezo.file.common.FileViewHolder;
import com.branezo.file.content.FileBean;
import com.branezo.file.content.FileConfiguration;
import com.branezo.file.content.FileContent;
import com.branezo.file.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件和文件夹的区别
 * 文件- 0-布局
 * 文件夹-1-布局
 */
public class FileListAdapter extends FileAdapter<FileBean> {
	private QWListener qwListener;
	private ChangeListener changeListener;
	/**
	 * When true, boxClick and selectAll skip the count limit, and setManage(true) redraws the
	 * list.
	 */
	private boolean isQW;
	/**
	 * Read once when the adapter is built; supplies the size and count limits, their tip texts and
	 * the box style.
	 */
	private FileConfiguration config = FileContent.getFileConfig();

	public FileListAdapter(Context context) {
		this(context, false);
	}

	public FileListAdapter(Context context, boolean qw) {
		super(context);
		isQW = qw;
	}
	/**
	 * Uses the configured size-limit text when it is non-empty; otherwise formats the string
	 * resource with the numeric limit.
	 */
	private  String maxSizeTip(){
		String tip=config.getMaxSizeStr();
		if (!TextUtils.isEmpty(tip))
			return tip;
		return context.getString(R.string.file_max_size_limit,config.getMaxSize());
	}

	/**
	 * Same fallback as maxSizeTip, for the count limit.
	 */
	private  String maxLengthTip(){
		String tip=config.getMaxLengthStr();
		if (!TextUtils.isEmpty(tip))
			return tip;
		return context.getString(R.string.file_max_count_limit,config.getMaxLength());
	}

	@Override
	public void bindView(FileViewHolder holder, FileBean item, int position) {
		// The bean's file flag picks the binder, matching the view type from getItemViewType, so
		// each binder finds the ids of its own layout.
		if (item.isFile()) {
			setFileData(holder, item, position);
		} else {
			setFolderData(holder, item, position);
		}
	}

	/**
	 * Checked flag per row position, not per bean; a missing key reads as unchecked. setDatas
	 * rebuilds it so positions match the new list.
	 */
	private final ArrayMap<Integer, Boolean> boxMap = new ArrayMap<>();
	/**
	 * The chosen beans in selection order; getSelectData hands out this same list and
	 * setSelectData replaces it.
	 */
	private ArrayList<FileBean> selectData = new ArrayList<>();
	private OnLongClickListener<FileBean> itemLongClick;

	public void setOnLongClickListener(OnLongClickListener<FileBean> itemLongClick) {
		this.itemLongClick = itemLongClick;
	}

	@Override
	public int getItemViewType(int position) {
		//list 里面 有文件夹 和文件 所以通过viewtype 区分
		if (this.getItem(position).isFile()){
			return 0;
		} else{
			return 1;
		}
	}
	/**
	 * View type 0 gets the file row and any other value gets the folder row.
	 */
	@Override
	public int getLayoutID(int viewType) {
		//根据viewtype 返回 对应的布局
		if (viewType == 0) {//-- 文件布局
			return R.layout.item_file_list_file;
		}
		//--1-文件夹布局
		return R.layout.item_file_list_folder;
	}
	/**
	 * 是否开启多选模式 true-表示 展示了选择框
	 */
	private boolean isManage;
	/**
	 * Receives row taps; for files the view passed is the thumbnail image, for folders it is the
	 * whole row.
	 */
	private ItemClickByAnim itemClickByAnim;

	/**    设置viewholder 的数据
	 * 1. 给图片/文字等 赋值
	 * 2. 给 点击 和 长按 事件等
	 * @param holder
	 * @param fileBean
	 * @param position
	 */
	private void setFileData(FileViewHolder holder, final FileBean fileBean, final int position ) {
		holder.setText(R.id.item_file_list_file_nameTxt, fileBean.getFileName());
		holder.setText(R.id.item_file_list_file_dateTxt, fileBean.getDate());
		holder.setText(R.id.item_file_list_file_sizeTxt, fileBean.getSize());

		holder.setBgColor(R.id.item_file_list_file_line, FileContent.getLineColor());
		// The divider line is hidden only on the last row; e.g. with 4 items, rows 0 to 2 show it
		// and row 3 does not.
		int lastPosition = getItemCount() - 1;
		holder.setVisibility(R.id.item_file_list_file_line, position < lastPosition);
		// Box style 1 uses the CheckBox and style 2 the TextView, and only the chosen one follows
		// isManage; any other style throws IllegalArgumentException on every bind.
		final int style=config.getBoxStyle();
		if (style==1){
			holder.setVisibility(R.id.item_file_list_file_box1, isManage);
		}else if (style==2){
			holder.setVisibility(R.id.item_file_list_file_box2, isManage);
		}else {
			throw new IllegalArgumentException("FileConfiguration boxStyle error");
		}
        // Both boxes are bound and wired whatever the style.
        CheckBox cbox=holder.getView(R.id.item_file_list_file_box1);
        cbox.setChecked(boxMap.get(position) != null ? boxMap.get(position) : false);
        cbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boxClick(position, fileBean);
            }
        });
		final TextView boxTxt=holder.getView(R.id.item_file_list_file_box2);
		boxTxt.setSelected(boxMap.get(position) != null ? boxMap.get(position) : false);
		boxTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The TextView is flipped before boxClick runs; if boxClick refuses the pick it
				// calls notifyItemChanged, and the rebind restores the stored state.
				boxTxt.setSelected(boxMap.get(position) == null || !boxMap.get(position));
				boxClick(position, fileBean);
			}
		});
		final ImageView imageView=holder.getView(R.id.item_file_list_file_pic);
		// The file path is handed to the type manager to fill the thumbnail.
		FileTypeManage.getTypeManager().loadingFile(fileBean.getFilePath(),imageView);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickByAnim!=null)itemClickByAnim.onClick(imageView, position,fileBean);
			}
		});
		holder.setOnItemLongClickListener(new FileViewHolder.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (itemLongClick==null) return false;
				// Looks the bean up again by position rather than using the captured one.
				return itemLongClick.onLongClick(view,position,getItem(position));
			}
		});
	}

	/**
	 * Outside manage mode, the first tap only turns manage mode on and redraws every row so the
	 * boxes appear; the tapped item is not selected. In manage mode, the tap toggles the item and
	 * redraws that row. Either way, changeListener then gets the mode and the selection count.
	 */
	public void boxLayoutClick(int position,FileBean fileBean) {
		if (isManage) {
			boxClick(position,fileBean);
			notifyItemChanged(position);
		} else {
			isManage = !isManage;
			notifyDataSetChanged();
			if (qwListener!=null)qwListener.invoke(isManage,fileBean,false);
		}
		if (changeListener != null) changeListener.change(isManage, selectData.size());
	}

	/**
	 * 点击 选中按钮
	 * @param position
	 * @param fileBean
	 */
	public void boxClick(int position, FileBean fileBean) {
		// Unchecking always succeeds: the bean leaves selectData, the flag becomes false, and both
		// listeners hear isChecked false.
		boolean isChecked = boxMap.get(position) != null ? boxMap.get(position) : false;
		if (isChecked) {
			selectData.remove(fileBean);
			boxMap.put(position, !isChecked);
			if (changeListener != null) changeListener.change(isManage, selectData.size());
			if (qwListener != null) qwListener.invoke(isManage, fileBean, false);
			return;
		}
		// The raw size is divided by 1024*1024 and compared with the limit; e.g. 6,291,456 gives
		// 6.0, which is over a limit of 5 and is refused. The row is redrawn so the box shows
		// unchecked again.
		if (fileBean.getOriginalSize() / (1024.0 * 1024.0) > config.getMaxSize()) {// 文件大小 超出上限(MB)
			String tip = maxSizeTip();
			FileContent.toast(context, tip);
			notifyItemChanged(position);
			return;
		}
		// Qw mode has no count limit. Otherwise a pick is refused once selectData already holds
		// maxLength items, e.g. the fourth pick when maxLength is 3.
		if (isQW) {
			selectData.add(fileBean);
			boxMap.put(position, !isChecked);
			if (changeListener != null) changeListener.change(isManage, selectData.size());
			if (qwListener != null) qwListener.invoke(isManage, fileBean, true);
		} else{
			if (selectData.size() >= config.getMaxLength()) {
				FileContent.toast(context, maxLengthTip());
				notifyItemChanged(position);
				return;
			}
			selectData.add(fileBean);
			boxMap.put(position, !isChecked);
			if (changeListener != null) changeListener.change(isManage, selectData.size());
			if (qwListener != null) qwListener.invoke(isManage, fileBean, true);
		}
	}

	/**
	 * 设置item -- 文件夹的view
	 *
	 * @param holder
	 * @param fileBean
	 * @param position
	 */
	private void setFolderData(FileViewHolder holder, final FileBean fileBean, final int position) {
		holder.setText(R.id.item_file_list_folderNameTxt, fileBean.getFileName());
		holder.setImageRes(R.id.item_file_list_folderPic, FileContent.getFolderRes());
		holder.setBgColor(R.id.item_file_list_folder_line, FileContent.getLineColor());
		int lastPosition = getItemCount() - 1;
		holder.setVisibility(R.id.item_file_list_folder_line, position < lastPosition);
        // Shows the value of FileUtil.getFileSizeForDir for the folder path followed by the word
        // files.
        holder.setText(R.id.item_file_size,FileUtil.getFileSizeForDir(fileBean.getFilePath())+" files");
		final int style=config.getBoxStyle();
		if (style==1){
			holder.setVisibility(R.id.item_file_list_folder_box1, isManage);
		}else if (style==2){
			holder.setVisibility(R.id.item_file_list_folder_box2, isManage);
		}else {
			throw new IllegalArgumentException("FileConfiguration boxStyle error");
		}

		final CheckBox cbox=holder.getView(R.id.item_file_list_folder_box1);
		cbox.setChecked(boxMap.get(position) != null ? boxMap.get(position) : false);
		cbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boxClick(position, fileBean);
			}
		});

		final TextView boxTxt=holder.getView(R.id.item_file_list_folder_box2);
		boxTxt.setSelected(boxMap.get(position) != null ? boxMap.get(position) : false);
		boxTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boxTxt.setSelected(boxMap.get(position) == null || !boxMap.get(position));
				boxClick(position, fileBean);
			}
		});

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickByAnim!=null)itemClickByAnim.onClick(v, position,fileBean);
			}
		});
		holder.setOnItemLongClickListener(new FileViewHolder.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (itemLongClick==null) return false;
				return itemLongClick.onLongClick(view,position,getItem(position));
			}
		});
	}

	public ArrayList<FileBean> getSelectData() {
		return selectData;
	}

	public void setSelectData(ArrayList<FileBean> selectData) {
		this.selectData = selectData;
	}

	/**  取消指定文件的选中状态
	 * @param fileBean
	 */
	public void setQWLastState(FileBean fileBean) {
		// Finds the row by reference identity, not equals, and does nothing when the bean is not
		// in the current list; no listener is called.
		int position = -1;
		for (int i = 0; i < getDatas().size(); i++) {
			if (getItem(i) == fileBean) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			selectData.remove(fileBean);
			boxMap.put(position, false);
			notifyItemChanged(position);
		}
	}







	/**
	 * Drops all selections and flags; no rows are redrawn here.
	 */
	public void reset() {
		selectData.clear();
		boxMap.clear();
	}


	/**
	 *   选中改变监听
	 */
	public interface ChangeListener {
        /*
         * 状态改变监听
         */
		public void change(boolean manage, int selectDataSize);
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setQwListener(QWListener qwListener) {
		this.qwListener = qwListener;
	}

	public void setItemClickByAnim(ItemClickByAnim itemClickByAnim) {
		this.itemClickByAnim = itemClickByAnim;
	}


	/**  长按监听
	 * @param <T>
	 */
	public interface OnLongClickListener<T> {
		boolean onLongClick(View view, int position, T data);
	}

	/**  item点击监听
	 */
	public interface ItemClickByAnim {
		void onClick(View view, int position,FileBean fileBean);
	}

	/**  -- 选择框状态改变回调
	 */
	public interface QWListener {
		public void invoke(boolean isManage, FileBean fileBean, boolean isChecked);
	}

	public boolean isManage() {
		return isManage;
	}

	public void setManage(boolean manage) {
		//--  manage true-展示了选择框 -- false - 未展示
		if (isQW) {// 传输 界面进入
			// Entering manage mode redraws only in qw mode; outside it the flag is just stored.
			if (manage) {// 选取模式
				notifyDataSetChanged();
			} else {

				// Leaving manage mode clears every selection and sets each stored flag to false,
				// keeping the keys, then redraws.
				selectData.clear();
				for (Map.Entry<Integer, Boolean> entry : boxMap.entrySet()) {//-- 所有布尔值 都设置为 false
					boxMap.put(entry.getKey(), false);
				}
				notifyDataSetChanged();
			}
		} else{
			if (!manage) {// 关闭选取模式
				selectData.clear();
				for (Map.Entry<Integer, Boolean> entry : boxMap.entrySet()) {
					boxMap.put(entry.getKey(), false);
				}
				notifyDataSetChanged();
			}
		}
		this.isManage = manage;
	}
	@Override
	public void setDatas(List<FileBean> data) {
		// A null or empty list goes to clear() and returns early, skipping the flag rebuild below.
		if (data==null || data.isEmpty()){
			clear();
			return;
		}
		boxMap.clear();
		for (int i = 0; i < data.size(); i++) {
			FileBean bean=data.get(i);
			// A new row is checked when selectData contains an equal bean, so selections carry
			// over when the list is reloaded; e.g. a kept bean that moves from row 5 to row 2 is
			// checked at row 2.
			if (selectData == null || selectData.isEmpty()){//-- 展示未全选的状态
				boxMap.put(i, false);
			}else {
				boxMap.put(i, selectData.contains(bean));
			}
		}
		super.setDatas(data);
	}

	public void selectAll() {
		// Starts from an empty selection, then walks every row in order with the same size and
		// count checks as boxClick. Each refused item shows its own toast, and outside qw mode the
		// items past the count limit stay unchecked.
		selectData.clear();
		boxMap.clear();
		for (int i = 0; i < datas.size(); i++) {
			FileBean fileBean = datas.get(i);
			if (fileBean.getOriginalSize() / (1024.0 * 1024.0) > config.getMaxSize()) {// 文件大小 超出上限(MB)
				FileContent.toast(context, maxSizeTip());
			} else {
				if (isQW) {
					selectData.add(fileBean);
					boxMap.put(i, true);
				} else{
					if (selectData.size() >= config.getMaxLength()) {
						FileContent.toast(context, maxLengthTip());
						notifyItemChanged(i);
					} else {
						selectData.add(fileBean);
						boxMap.put(i, true);
					}
				}
			}
		}
		// No listener is called here; only the rows are redrawn.
		notifyDataSetChanged();
	}
}
