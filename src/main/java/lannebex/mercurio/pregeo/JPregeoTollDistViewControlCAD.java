/*
 * Drives a two-step CAD picking fragment. Step 0 picks a single first point, and step 1 picks end
 * lines from that point in multi-select mode. onStepChanged switches the selection mode and
 * installs the native builder object returned by getSelectedEntityId. The step-1 builder needs
 * firstPointId, which canGoBack captures at step 0. canGoBack gathers the selected points, deletes
 * the discarded entities through Egn_Delete, and allows moving on only when step 0 has a first
 * point or step 1 has at least two selections; otherwise it shows a toast.
 */
package lannebex.mercurio.pregeo;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;

import java.util.ArrayList;

public class JPregeoTollDistViewControlCAD extends PregeoCadFragment
{

	private final int pickStepCount = 2;

	/**
	 * Zero means no first point has been chosen yet. It is reset on entering step 0 and set by
	 * canGoBack.
	 */
	private long firstPointId = 0;
	@Override
	public long getSelectedEntityId()
	{
		long cadEng = NativeLibGmw8flce.GetCadEng();
		long viewHandle = cadView.getCADViewAccessor();

		// Step 0 picks the first point, step 1 the end lines from that point
		if (step == 0)
			return NativeLibGmw9obld.ObjBuildTollDist1stPnt_CreateAndExecute(cadEng, viewHandle);
		else
			return NativeLibGmw9obld.ObjBuildTollDistEndLines_CreateAndExecute(cadEng, firstPointId, viewHandle);
	}

	@Override
	public boolean canGoBack()
	{
		if (step == 0)
		{
			ArrayList<Long> toBeDeleted = new ArrayList<Long>();
			ArrayList<Long> toBeSelected = new ArrayList<Long>();
			cadView.resetSelectionOrigin();
			cadView.collectSelectedPoints(toBeDeleted, toBeSelected);
			// Only the first selected id is kept, and a zero id leaves the stored value unchanged.
			if (toBeSelected.size() > 0)
			{
				long article = toBeSelected.get(0);
				if (article != 0)
					firstPointId = article;
			}

			long countArticles = toBeDeleted.size();
			// Entities listed for deletion are removed before the step check, so they are
			// discarded even when the step is refused.
			for (long i = 0; i < countArticles; i++)
				NativeLibGmw2dtgn.Egn_Delete((long) toBeDeleted.get((int) i));

			if (firstPointId != 0)
				return true;
			else
				cadView.showToast(lannebex.mercurio.main.R.string.PregeoTollDist_SelFirst);
		}

		if (step == 1)
		{
			ArrayList<Long> toBeDeleted = new ArrayList<Long>();
			ArrayList<Long> toBeSelected = new ArrayList<Long>();
			cadView.resetSelectionOrigin();
			cadView.collectSelectedPoints(toBeDeleted, toBeSelected);

			long countArticles = toBeDeleted.size();
			for (long i = 0; i < countArticles; i++)
				NativeLibGmw2dtgn.Egn_Delete((long) toBeDeleted.get((int) i));

			// At least two selected entities are required to complete step 1.
			if (toBeSelected.size() > 1)
				return true;
			else
				cadView.showToast(lannebex.mercurio.main.R.string.PregeoTollDist_SelPnts);
		}

		// Also reached for any step other than 0 or 1.
		return false;
	}

	@Override
	protected void onStepChanged(int newStep)
	{
		step = newStep;

		switch (step)
		{
		case 0:
			// Clearing the id here means a stale point from an earlier pass cannot satisfy the
			// step-0 check.
			firstPointId = 0;
			cadView.setSingleMode(true);
			cadView.setNewOBSelPoint(getSelectedEntityId());
			break;
		case 1:
			cadView.setSingleMode(false);
			cadView.setNewOBSelPoint(getSelectedEntityId());
			break;
		}
	}

	@Override
	public int getStepCount()
	{
		return pickStepCount;
	}

}
