/*
 * Reports one "search_menu" event through UploadUmengReport.doEventUpload each time it runs.
 */
package unnamed;

import com.milavia.tv.utils.report.UploadUmengReport;

public final class SearchMenuReportTask implements Runnable
{

	public SearchMenuReportTask()
	{
		
	}

	@Override
	public final void run()
	{
		UploadUmengReport.doEventUpload("search_menu");
	}
}
