/*
 * Dialog handler that finishes a delete by reading the fragment and moment from the
 * DeleteClickListener that created it and calling deleteMoment.
 */
package unnamed;

import android.content.DialogInterface;

public class DeleteConfirmListener implements DialogInterface.OnClickListener{
	private final DeleteClickListener clickListener;

	public DeleteConfirmListener(DeleteClickListener clickListener){
		this.clickListener=clickListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which){
		clickListener.fragment.deleteMoment(clickListener.moment);
	}

}
