/*
 * Builds a full-width modal dialog that shows one piece of equipment and offers two actions,
 * comparing it with other gear for the same slot and sharing it as an image. The dialog inflates
 * its layout, wires the buttons, and then hands its own view lookup to EquipmentDetailView so the
 * shared rendering code fills in the item's name, stats, gems and set bonuses.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.api.Hero;

public class EquipmentDetailDialog extends Dialog{

  public EquipmentDetailDialog(Context context, final EquipmentInfo equipmentInfo, final boolean equipmentIconShapeSquare, 
      			final Hero heroInfo, final String tagName, final String tagNum,
      			final String region, final String language,
      			final int slot, final IActivitySwitchAction compareActivitySwitchAction) {
    super(context);
    
    // Window features must be requested before setContentView, otherwise the platform rejects the
    // request at runtime.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.equipment_detail_dialog);
    
    WindowManager.LayoutParams params = getWindow().getAttributes(); 
    params.width = WindowManager.LayoutParams.FILL_PARENT; 
    getWindow().setAttributes(params);
    
    LinearLayout llDialogContainer = (LinearLayout)findViewById(R.id.llDialogContainer);
    // A tap anywhere on the dialog's container dismisses it.
    llDialogContainer.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	});
    
    Button btnCompareGear = (Button)findViewById(R.id.btnCompareGear);
    // Comparing needs a real slot and a host to switch activities, so slot 0 or a null action
    // hides the button; the action is only dereferenced inside the click handler.
    if (slot == 0 || compareActivitySwitchAction == null){
    	btnCompareGear.setVisibility(View.GONE);
    }
    btnCompareGear.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			compareActivitySwitchAction.getHostActivity().switchAcitity(CompareGearListActivity.class, new CompareGearListActivity.ActivityParameter(equipmentIconShapeSquare, slot, compareActivitySwitchAction));
		}
	});

    Button btnShare = (Button)findViewById(R.id.btnShare);
    btnShare.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new ShareEquipmentImageDialog(getContext(), heroInfo, tagName, tagNum, region, language, equipmentInfo, equipmentIconShapeSquare).show();
		}
	});

    // The view finder resolves ids against this dialog, and fixPixel is false, so the non-pixel
    // layouts and the regular image view are used.
    EquipmentDetailView.setEquipmentDataInView(context, new IViewFinder() {
		
		@Override
		public View findViewById(int id) {
			return EquipmentDetailDialog.this.findViewById(id);
		}
	}, equipmentInfo, equipmentIconShapeSquare, false);
  }
}
