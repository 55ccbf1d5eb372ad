/*
 * Click handler that asks for confirmation before a delete, handing itself to
 * DeleteConfirmListener, which reads its fragment and moment fields.
 */
package unnamed;

import android.view.View;

public class DeleteClickListener implements View.OnClickListener{
	final MomentFragment fragment;
	final Moment moment;
	
	public DeleteClickListener(MomentFragment fragment,Moment moment){
		this.fragment=fragment;
		this.moment=moment;
	}

	@Override
	public void onClick(View view){
		fragment.dialogHelper.showOkMessage(fragment.getString(StringResourceIds.moment_delete_confirm),new DeleteConfirmListener(this));
	}

}
