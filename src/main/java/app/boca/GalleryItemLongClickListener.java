/*
 * On a long press, shows a two-item dialog titled with the photo's file name and hands the choice
 * to a GalleryItemDialogListener together with that file. The path is built from the same "Folder"
 * and "FileName" keys of photoList that the tap listener uses.
 */
package app.boca;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.HashMap;

class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {

    GalleryItemLongClickListener(PatientGalleryActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> item = (HashMap<String, Object>) PatientGalleryActivity.photoList.get(position);
        // Android系统的File对象用于找出文件相对路径，基本功能与Java的一致。
        File file = new File(item.get("Folder") + File.separator + item.get("FileName").toString());
        // 弹出选择对话框
        CharSequence[] itemsMenu = {"預留功能", "返回圖庫"};
        // 由于提供了两个功能，所以用array提供List选项
        AlertDialog.Builder builderSelect = new AlertDialog.Builder(context);// 创建构建器
        builderSelect.setTitle("照片處理: " + file.getName());
        // The order of itemsMenu fixes the index the dialog listener receives. Reordering the
        // array would change which entry its switch treats as case 0.
        builderSelect.setItems(itemsMenu, new GalleryItemDialogListener(this, file, context));
        AlertDialog alertMenu = builderSelect.create();
        alertMenu.show();
        // Returning true marks the long press as consumed, so no item click is delivered for the
        // same gesture.
        return true;
    }

    final PatientGalleryActivity activity;
    private final Context context;
}
