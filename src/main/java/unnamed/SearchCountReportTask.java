/*
 * Reports one "search_count" event through UploadUmengReport.doEventUpload each time it runs.
 */
package unnamed;

import com.milavia.tv.utils.report.UploadUmengReport;

public final class SearchCountReportTask implements Runnable
{

	public SearchCountReportTask()
	{
		
	}

	@Override
	public final void run()
	{
		UploadUmengReport.doEventUpload("search_count");
	}
}
