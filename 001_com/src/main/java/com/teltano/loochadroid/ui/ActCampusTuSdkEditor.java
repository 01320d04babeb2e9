/*
 * Hosts TuSDK image-editing fragments in R.id.id_tusdk for image paths and crop settings passed in
 * the launching intent. Depending on the intent, it opens either a single-image turn-and-cut
 * editor or a multi-image editor. The multi-image editor sends adjust, filter and crop actions to
 * sub-editors. Each sub-editor is added on the back stack over the hidden multi fragment, and its
 * output is appended to that fragment's history before the stack is popped. When either top-level
 * editor finishes, each output path becomes a CacheFile through buildCacheFile, and the list is
 * returned with RESULT_OK on the launching intent; cropX and cropY drive both getRatioType and the
 * cut size.
 */
package com.teltano.loochadroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.fragment.AdjustEditFragment;
import com.teltano.loochadroid.fragment.AlbumComponent;
import com.teltano.loochadroid.fragment.EditSaveFragment;
import com.teltano.loochadroid.fragment.FilterEditFragment;
import com.teltano.loochadroid.fragment.ImageEditFragment;
import com.teltano.loochadroid.fragment.TurnAndCutFragment;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.image.RatioType;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.geev2.impl.components.TuEditMultipleComponentOption;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditFragment;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditOption;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditAdjustFragment;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditAdjustOption;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditFilterFragment;
import org.lasque.tusdk.geev2.impl.components.filter.TuEditFilterOption;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

public class ActCampusTuSdkEditor extends ActSlidingFrame{
	/**
	 * Maximum number of images the multi editor may hold; a negative value from the intent becomes
	 * 9, and 0 leaves the editor's own cap untouched.
	 */
	int limit = 1;
	/**
	 * Requested crop width and height proportions; the aspect constraint applies only when both
	 * are positive, otherwise crop ratio is free (multi editor) or square (cut editor).
	 */
	int cropX = 0;
	int cropY = 0;
	TuEditMultipleComponentOption multipleOption;
	/**
	 * Controls whether the read-retreat toggle is shown in the multi editor; the toggle's checked
	 * state is returned as _photo_snap_chat_select.
	 */
	boolean snapChatEnabled = false;
	/**
	 * When true, edit actions on a .gif draft are refused with a toast, and the original .gif path
	 * is returned instead of the editor's output.
	 */
	boolean selectWithGif = true;
	/**
	 * Selects openCutEditor instead of openMultiEditor in onCreate.
	 */
	boolean selectOnlyCut = false;
	/**
	 * Passed to setDoneAsConfirm on the multi editor fragment.
	 */
	boolean selectWithButtonSure = false;
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tusdk_view);
		// Each extra is cast and unboxed directly, so the caller must put every one of these keys
		// with the matching type.
		ArrayList<String> image = (ArrayList)getIntent().getExtras().get("_photo_multi");
		cropX = (Integer)getIntent().getExtras().get("_photo_crop_x");
		cropY = (Integer)getIntent().getExtras().get("_photo_crop_y");
		limit = (Integer)getIntent().getExtras().get("limit");
		snapChatEnabled = (Boolean)getIntent().getExtras().get("_photo_snap_chat");
		selectWithGif = (Boolean)getIntent().getExtras().get("_photo_select_with_gif");
		selectOnlyCut = (Boolean)getIntent().getExtras().get("_photo_select_only_cut");
		selectWithButtonSure = (Boolean)getIntent().getExtras().get("_photo_select_with_button_sure");
		// Only negative values are normalised, to 9; a limit of 0 is kept and means no cap is
		// applied in openMultiEditor.
		if (limit < 0){
			limit = 9;
		}
		if (selectOnlyCut){
			openCutEditor(image);
		}else{
			openMultiEditor(image);
		}
	}

	@Override
	public int getThemeResId() {
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	/**
	 * 多图编辑
	 */
	void openMultiEditor(ArrayList<String> image)
	{
		// Kept in a field because appendImages later reads getMaxEditImageCount from it to compute
		// the remaining slots.
		multipleOption = new TuEditMultipleComponentOption(); 
        
		multipleOption.editMultipleOption().setComponentClazz(ImageEditFragment.class);
		multipleOption.editMultipleOption().setRootViewLayoutId(ImageEditFragment.getLayoutResId());
        
        // 设置导出压缩比例
		multipleOption.editMultipleOption().setOutputCompress(50);
        
		// With limit 0 no maximum is set, so the option keeps whatever count it has by default.
		if (limit > 0){
			multipleOption.setMaxEditImageCount(limit);
		}
		
		// Example: limit 3 with 3 paths disables the append button; with 2 paths it stays enabled
		// and appendImages lets one more image be picked.
		if (limit > 0 && image.size() >= limit){
			multipleOption.setEnableAppendImage(false);
		} 
        
        // 设置单图编辑页 - 启用本地缓存
        multipleOption.editMultipleOption().setSaveToTemp(true);
        
        // 设置单图编辑页 - 保存到系统相册
        multipleOption.editMultipleOption().setSaveToAlbum(false);
        
        // 设置单图编辑页 - 在返回组件之时，自动删除草稿
        multipleOption.editMultipleOption().setAutoRemoveTemp(false);
        
        // 设置单图编辑页 - 隐藏模块
        // 设置隐藏美肤菜单按钮
        multipleOption.editMultipleOption().disableModule(TuEditActionType.TypeSkin);
        // 设置隐藏贴纸菜单按钮
        multipleOption.editMultipleOption().disableModule(TuEditActionType.TypeSticker);
        // 设置在返回组件时，始终保存编辑结果
        multipleOption.setEnableAlwaysSaveEditResult(true);
        
        // The option builds the fragment itself; its ratio comes from the crop extras through
        // getRatioType.
        TuEditMultipleFragment multipleFragment = (TuEditMultipleFragment) multipleOption.editMultipleOption().fragment();
        multipleFragment.setRatioType(getRatioType());
		final TuEditMultipleFragment multipleFragmentClone = multipleFragment;

		List<TuDraftImageWrap> draftImageWraps = new ArrayList<TuDraftImageWrap>();
		// Each incoming path becomes a draft backed by its file, in input order; the finish
		// callback relies on that order to match outputs to sources.
		for (String imagePath : image){
			TuDraftImageWrap draftImageWrap = new TuDraftImageWrap();
			draftImageWrap.setTempFilePath(new File(imagePath));
			draftImageWraps.add(draftImageWrap);
		}
		multipleFragment.setDraftImageList(draftImageWraps);
		((ImageEditFragment)multipleFragment).setReadRetreatVisible(snapChatEnabled);
		((ImageEditFragment)multipleFragment).setDoneAsConfirm(selectWithButtonSure);
        // 多图编辑委托
        multipleFragment.setDelegate(new TuEditMultipleFragment.TuEditMultipleFragmentDelegate()
		{
			@Override
			public void onTuEditMultipleFragmentAction(
					TuEditMultipleFragment fragment, TuEditActionType actionType) {
				String path = "";
				// Finds the source path of the draft being acted on, preferring its temp file and
				// falling back to its album record; if neither exists the path stays empty and the
				// gif check cannot match.
				if (fragment.getDraftImageList().get(fragment.getProcessingDraftIndex()).getTempFilePath() != null) {
					path = fragment.getDraftImageList().get(fragment.getProcessingDraftIndex()).getTempFilePath().getPath();
				}
				else if (fragment.getDraftImageList().get(fragment.getProcessingDraftIndex()).getImageSqlInfo() != null) {
					path = fragment.getDraftImageList().get(fragment.getProcessingDraftIndex()).getImageSqlInfo().path;
				}
				if (path.endsWith(".gif") && selectWithGif) {
					ApplicationUtil.showToast(getString(R.string.gif_can_not_edit));
					return;
				}
				// Only adjust, filter and edit actions open a sub-editor; any other action type
				// does nothing here.
				if(actionType == TuEditActionType.TypeAdjust)
				{
					openAdjustEditor(fragment);
				}
				else if(actionType == TuEditActionType.TypeFilter)
				{
					openFilterEditor(fragment);
				}
				else if(actionType == TuEditActionType.TypeEdit)
				{
					openCropEditor(fragment);
				}
			}

			@Override
			public void onTuEditMultipleFragmentAppendImageAction(TuEditMultipleFragment fragment) {
				appendImages(fragment);
			}

			// 组件错误委托
			@Override
			public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) { }

			@Override
			public void onTuEditMultipleFragmentEdited(final TuEditMultipleFragment fragment, TuSdkResult result) {
				// Dismisses the progress hub on the fragment captured when the delegate was
				// created.
				multipleFragmentClone.hubDismissRightNow();
				ArrayList<CacheFile> files = new ArrayList<CacheFile>();
				if (result.images != null) {
					int index = 0;
					// result.images is walked with a parallel index into the draft list, so output
					// i is paired with draft i.
					for (ImageSqlInfo imageSqlInfo : result.images) {
						String path = "";
						String sourcePath = "";
						if (fragment.getDraftImageList().get(index).getTempFilePath() != null) {
							sourcePath = fragment.getDraftImageList().get(index).getTempFilePath().getPath();
						}
						else if (fragment.getDraftImageList().get(index).getImageSqlInfo() != null) {
							sourcePath = fragment.getDraftImageList().get(index).getImageSqlInfo().path;
						}
						// Example: source "a.gif" with selectWithGif true returns "a.gif" itself;
						// a .jpg source, an empty source path or selectWithGif false returns the
						// editor's output path.
						if (TextUtils.isEmpty(sourcePath) || !sourcePath.endsWith(".gif") || !selectWithGif) {
							path = imageSqlInfo.path;
						}
						else {
							path = sourcePath;
						}
						// Type 3 makes buildCacheFile read the image dimensions into the metadata.
						CacheFile cacheFile = buildCacheFile(path, 3, null);
						files.add(cacheFile);
						index ++;
					}
				}
				// The launching intent is reused as the result, so _photo_multi is overwritten
				// from the path list to the number of returned files.
				Intent intent = getIntent();
	            intent.putExtra("_photo_multi", files.size());
	            intent.putExtra("_result_file_list", files);
	            intent.putExtra("_photo_snap_chat_select", ((ImageEditFragment)multipleFragmentClone).isReadRetreatChecked());
	            setResult(Activity.RESULT_OK, intent);
	            finish();
			}

			@Override
			public boolean onTuEditMultipleFragmentEditedAsync(
					TuEditMultipleFragment fragment, TuSdkResult result) {

				return false;
			}
        });
        // 开始组件
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added without a back-stack entry, so it stays the base fragment that each sub-editor
        // pops back to.
        ft.add(R.id.id_tusdk, multipleFragment);
        ft.commit();
	}

	/**
	 * 添加图片
	 *
	 * 调用图片选择组件，将选中的图片添加进当前组件
	 *
	 * @param editMultipleFragment
	 */
	void appendImages(final TuEditMultipleFragment editMultipleFragment)
	{
        // Remaining slots are the maximum minus the current drafts. Example: maximum 9 with 7
        // drafts leaves 2, so the album opens with a selection limit of 2; at 0 only the toast is
        // shown.
        if(multipleOption.getMaxEditImageCount() - editMultipleFragment.getDraftImageList().size() > 0)
        {
            AlbumComponent albumComponent = AlbumComponent.create(this, new TuSdkComponent.TuSdkComponentDelegate()
			{
				@Override
				public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment)
				{
					// Result sources are tried in order: the image list, then a single file, then
					// a single album record. The first non-null one wins, and an empty list is
					// still appended.
					lastFragment.hubDismissRightNow();
					ArrayList<TuDraftImageWrap> images = new ArrayList<TuDraftImageWrap>();
					if (result.images != null) {
						for(ImageSqlInfo info :result.images)
						{
							TuDraftImageWrap draftImageWrap = new TuDraftImageWrap();
							draftImageWrap.setImageSqlInfo(info);
							images.add(draftImageWrap);

						}
					}
					else if (result.imageFile != null) {
						TuDraftImageWrap draftImageWrap = new TuDraftImageWrap();
						draftImageWrap.setTempFilePath(result.imageFile);
						images.add(draftImageWrap);
					}
					else if (result.imageSqlInfo != null){
						TuDraftImageWrap draftImageWrap = new TuDraftImageWrap();
						draftImageWrap.setImageSqlInfo(result.imageSqlInfo);
						images.add(draftImageWrap);
					}
					editMultipleFragment.appendDraftImages(images);
				}
			});
            // Recomputed from the same formula as the guard, so the picker can never exceed the
            // editor's cap.
            albumComponent.componentOption().albumListOption().setMaxSelection(multipleOption.getMaxEditImageCount() - editMultipleFragment.getDraftImageList().size());
            albumComponent.setAutoDismissWhenCompleted(true);
            albumComponent.showComponent();
        }
        else
        {
            ApplicationUtil.showToast(getString(R.string.max_select_count_accept));
        }
	}

	/**
	 * 打开调节编辑
	 */
	void openAdjustEditor(final TuEditMultipleFragment editMultipleFragment)
	{
		TuEditAdjustOption adjustOption = new TuEditAdjustOption();
        adjustOption.setComponentClazz(AdjustEditFragment.class);
        // 设置图片保存到临时目录
        adjustOption.setSaveToTemp(true);
        // 调节编辑类型
        TuEditAdjustFragment adjestEditFragment = (TuEditAdjustFragment) adjustOption.fragment();
        // The sub-editor starts from the current image's latest step, so earlier edits to that
        // image are kept.
        adjestEditFragment.setTempFilePath(editMultipleFragment.getLastSteps());

        final TuEditAdjustFragment adjestEditFragmentClone = adjestEditFragment;
        adjestEditFragmentClone.setDelegate(new TuFilterResultFragment.TuFilterResultFragmentDelegate()
		{
			@Override
			public void onTuFilterResultFragmentEdited(TuFilterResultFragment lastFragment, TuSdkResult result)
			{
				lastFragment.hubDismissRightNow();
				// The edited file becomes a new history step of the multi editor; popping the back
				// stack reverses the hide and add done below, showing the multi editor again.
				editMultipleFragment.appendHistory(result.imageFile);
				getSupportFragmentManager().popBackStack();
			}

			// 组件错误委托
			@Override
			public void onComponentError(TuFragment lastFragment, TuSdkResult result, Error error) { }

			@Override
			public boolean onTuFilterResultFragmentEditedAsync(TuFilterResultFragment lastFragment, TuSdkResult result) {
				return false;
			}
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(TuAnimType.fade.getEnterAnim(), TuAnimType.fade.getExitAnim(), TuAnimType.fade.getEnterAnim(),
                TuAnimType.fade.getExitAnim());
		// Hiding instead of replacing keeps the multi fragment and its drafts alive; the
		// back-stack entry lets popBackStack restore it on completion or on back press.
		ft.hide(editMultipleFragment);
		ft.add(R.id.id_tusdk, adjestEditFragment);
		ft.addToBackStack(adjestEditFragment.getClass().getName());
        ft.commit();
	}
	
	/**
	 * 编辑裁剪组件
	 */
	void openCropEditor(final TuEditMultipleFragment editMultipleFragment)
	{
        TuEditOption editOption = new TuEditOption();
        editOption.setComponentClazz(EditSaveFragment.class);
        // 设置图片保存到临时目录
        editOption.setSaveToTemp(true);
		// A ratio of 1 is what getRatioType returns without a crop constraint, so the full default
		// ratio list is offered; otherwise the list holds 1 and the requested ratio.
		if (getRatioType() == 1) {
			editOption.editCuterOption().setRatioTypeList(RatioType.defaultRatioTypes);
		}
		else {
			editOption.editCuterOption().setRatioTypeList(new int[]{1, getRatioType()});
		}
        
        TuEditFragment editComponentFragment = ( TuEditFragment) editOption.fragment();
        editComponentFragment.setTempFilePath(editMultipleFragment.getLastSteps());
        
        final TuEditFragment editComponentFragmentClone = editComponentFragment;
        editComponentFragmentClone.setDelegate(new TuEditFragment.TuGeeV2EditFragmentDelegate()
		{
			@Override
			public void onTuEditFragmentEdited(
					TuEditFragment lastFragment, TuSdkResult result) {
				lastFragment.hubDismissRightNow();
				// Same return path as the adjust editor: append the result as a history step, then
				// pop back to the multi editor.
				editMultipleFragment.appendHistory(result.imageFile);
				getSupportFragmentManager().popBackStack();
			}

			@Override
			public boolean onTuEditFragmentEditedAsync(TuEditFragment lastFragment,
					TuSdkResult result) {
				return false;
			}

			// 组件错误委托
			@Override
			public void onComponentError(TuFragment lastFragment, TuSdkResult result, Error error) { }
        });
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(TuAnimType.fade.getEnterAnim(), TuAnimType.fade.getExitAnim(), TuAnimType.fade.getEnterAnim(),
                TuAnimType.fade.getExitAnim());
		ft.hide(editMultipleFragment);
		ft.add(R.id.id_tusdk, editComponentFragment);
		ft.addToBackStack(editComponentFragment.getClass().getName());
        ft.commit();
	}

	/**
	 * 打开滤镜编辑
	 */
	void openFilterEditor(final TuEditMultipleFragment editMultipleFragment)
	{
		TuEditFilterOption filterEditOption = new TuEditFilterOption();
        filterEditOption.setComponentClazz(FilterEditFragment.class);
        // 设置图片保存到临时目录
        filterEditOption.setSaveToTemp(true);
		// 设置使用参数配置
		filterEditOption.setEnableFilterConfig(true);
		// 设置使用滤镜历史
		filterEditOption.setEnableFiltersHistory(true);
		// 设置使用在线滤镜
		filterEditOption.setEnableOnlineFilter(true);
        TuEditFilterFragment filterEditFragment = (TuEditFilterFragment) filterEditOption.fragment();
        // Like the other sub-editors, filtering starts from the current image's latest step.
        filterEditFragment.setTempFilePath(editMultipleFragment.getLastSteps());

        final TuEditFilterFragment filterEditFragmentClone = filterEditFragment;
        filterEditFragmentClone.setDelegate(new TuEditFilterFragment.TuEditFilterFragmentDelegate()
		{
			@Override
			public void onTuEditFilterFragmentEdited(TuEditFilterFragment lastFragment, TuSdkResult result)
			{
				lastFragment.hubDismissRightNow();
				// Same return path as the other sub-editors: append the result as a history step,
				// then pop back to the multi editor.
				editMultipleFragment.appendHistory(result.imageFile);
				getSupportFragmentManager().popBackStack();
			}


			@Override
			public boolean onTuEditFilterFragmentEditedAsync(TuEditFilterFragment lastFragment, TuSdkResult result) {
				return false;
			}

			// 组件错误委托
			@Override
			public void onComponentError(TuFragment lastFragment, TuSdkResult result, Error error) { }
        });
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(TuAnimType.fade.getEnterAnim(), TuAnimType.fade.getExitAnim(), TuAnimType.fade.getEnterAnim(),
                TuAnimType.fade.getExitAnim());
		ft.hide(editMultipleFragment);
		ft.add(R.id.id_tusdk, filterEditFragment);
		ft.addToBackStack(filterEditFragment.getClass().getName());
        ft.commit();
	}

	/**
	 * Maps the crop extras to a TuSDK ratio. Example: cropX 16 and cropY 9 pass 1.777… to
	 * RatioType.radioType; if either is 0 or negative the result stays 1.
	 */
	public int getRatioType() {
		int ratioType = 1;
		if (cropX > 0 && cropY > 0) {
			ratioType = RatioType.radioType(1.0f * cropX / cropY);
		}
		return ratioType;
	}

	public void openCutEditor(ArrayList<String> image) {
		TuEditTurnAndCutOption turnAndCutOption = new TuEditTurnAndCutOption();
		turnAndCutOption.setComponentClazz(TurnAndCutFragment.class);
		turnAndCutOption.setRootViewLayoutId(TurnAndCutFragment.getLayoutId());
		turnAndCutOption.setEnableFilters(true);
		turnAndCutOption.setEnableFiltersHistory(true);
		turnAndCutOption.setEnableOnlineFilter(true);
		turnAndCutOption.setOutputCompress(50);
		turnAndCutOption.setDisplayFiltersSubtitles(true);
		// Only the first path is edited in cut mode; any other paths are ignored, and an empty
		// list fails here.
		File originFile = new File(image.get(0));
		// If the size cannot be read or is zero in either dimension, no cut size is set and the
		// option keeps its default.
		TuSdkSize editSize = BitmapHelper.getBitmapSize(originFile);
		if (editSize != null && editSize.width > 0 && editSize.height > 0) {
			if (cropX > 0 && cropY > 0) {
				// Aspect ratios are compared by cross-multiplication to avoid a division. Example:
				// a 4000x3000 image with a 1:1 crop has 4000 > 3000, so the width becomes 3000. A
				// 3000x4000 image with 16:9 has 27000 not greater than 64000, so the height
				// becomes (int) 1687.5 = 1687.
				if (editSize.width * cropY > editSize.height * cropX) {
					editSize.width = (int)(1.0f * editSize.height * cropX / cropY);
				}
				else {
					editSize.height = (int)(1.0f * editSize.width * cropY / cropX);
				}
			}
			else {
				// Without a crop ratio the cut is square, with sides equal to the shorter image
				// dimension; for example 4000x3000 becomes 3000x3000.
				if (editSize.width > editSize.height) {
					editSize.width = editSize.height;
				}
				else {
					editSize.height = editSize.width;
				}
			}
			turnAndCutOption.setCutSize(editSize);
		}
		turnAndCutOption.setAutoRemoveTemp(false);
		// 设置单图编辑页 - 保存到系统相册
		turnAndCutOption.setSaveToAlbum(false);

		// 设置单图编辑页 - 启用本地缓存
		turnAndCutOption.setSaveToTemp(true);
		turnAndCutOption.setOutputCompress(0);
		// 设置单图编辑页 - 是否显示结果预览页面
		turnAndCutOption.setShowResultPreview(false);
		TuEditTurnAndCutFragment fragment = turnAndCutOption.fragment();
		// The cut editor works on the original file directly rather than on a draft wrapper.
		fragment.setTempFilePath(originFile);
		fragment.setDelegate(new TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate() {
			@Override
			public void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
				fragment.hubDismissRightNow();
				ArrayList<CacheFile> files = new ArrayList<CacheFile>();
				// Always exactly one result file; the snap-chat selection is reported as false,
				// because this editor has no read-retreat toggle.
				CacheFile cacheFile = buildCacheFile(result.imageFile.getPath(), 3, null);
				files.add(cacheFile);
				Intent intent = getIntent();
				intent.putExtra("_photo_multi", files.size());
				intent.putExtra("_result_file_list", files);
				intent.putExtra("_photo_snap_chat_select", false);
				setResult(Activity.RESULT_OK, intent);
				finish();

			}

			@Override
			public boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
				return false;
			}

			@Override
			public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {

			}
		});

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.id_tusdk, fragment);
		ft.commit();
	}

	/**
	 * Wraps a file path in a CacheFile and fills its sync record with the file name, the
	 * last-modified time in epoch milliseconds as a string, and metadata serialized to JSON.
	 * Metadata passed in by the caller is serialized as given; only a null value is built here.
	 */
	public static CacheFile buildCacheFile(String filePath, int fileType, Object metaData) {
		File file = new File(filePath);
		CacheFile cacheFile = new CacheFile(filePath, fileType);
		SyncFile syncFile = cacheFile.syncFile;
		syncFile.name = file.getName();
		// File.lastModified yields 0 when the file does not exist, so a missing file gets "0".
		syncFile.local_date = String.valueOf(file.lastModified());
		if (metaData == null) {
			if (fileType == 3) {
				BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				FileMetaData fileMetaData = new FileMetaData();
				fileMetaData.fileSize = file.length();
				// Both the source and thumbnail dimensions are set to the full bitmap size read by
				// BitmapHelper.
				TuSdkSize size = BitmapHelper.getBitmapSize(new File(filePath));
				fileMetaData.srcWidth = size.width;
				fileMetaData.srcHeight = size.height;
				fileMetaData.thumbnailWidth = size.width;
				fileMetaData.thumbnailHeight = size.height;
				metaData = fileMetaData;
			} else if (fileType == 4 || fileType == 6) {
				FileMetaData fileMetaData = new FileMetaData();
				fileMetaData.fileSize = file.length();
				metaData = fileMetaData;
			}
			// Any other file type, with no caller metadata, falls back to the same length-only
			// metadata, so meta_data is never serialized from null here.
			if (metaData == null) {
				FileMetaData fileMetaData = new FileMetaData();
				fileMetaData.fileSize = file.length();
				metaData = fileMetaData;
			}
		}
		syncFile.meta_data = JsonUtil.getJsonString(metaData);
		return cacheFile;
	}
}
