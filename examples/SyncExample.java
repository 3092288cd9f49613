/*
 * Sets up the factory's service with a source login and folder and a local folder, then attaches a
 * listener before the single synchronize call. The listener approves the run, prints each id by
 * kind of change once the run ends, and writes any failure to standard error.
 */
import com.seldevia.util.synchronization.IAfterSyncEvent;
import com.seldevia.util.synchronization.IBeforeSyncEvent;
import com.seldevia.util.synchronization.ISyncErrorEvent;
import com.seldevia.util.synchronization.ISyncEventListener;
import com.seldevia.util.synchronization.ISyncObject;
import com.seldevia.util.synchronization.ISyncService;
import com.seldevia.util.synchronization.SyncServiceFactory;

import java.util.List;

/**
 * Synchronizes a docbase folder into a local folder once and prints the ids it added, updated
 * and deleted. Arguments: docbase, user name, docbase folder path, local folder.
 */
public class SyncExample
{
	public static void main(String[] args) throws Exception
	{
		ISyncService service = SyncServiceFactory.newSyncService();
		// The password and the fourth argument are passed empty, while the docbase, user and
		// folder path come from the first three arguments.
		service.setSourceInfo(args[0], args[1], "", "", args[2]);
		service.setDestinationInfo(args[3]);
		service.registerEventListener(new ISyncEventListener()
		{
			public boolean beforeSync(IBeforeSyncEvent event)
			{
				// Returning true every time means the run is never vetoed.
				return true;
			}

			public void afterSync(IAfterSyncEvent event)
			{
				print("added", event.getAddedList());
				print("updated", event.getUpdatedList());
				print("deleted", event.getDeletedList());
			}

			public void errorSync(ISyncErrorEvent event)
			{
				System.err.println("failed: " + event.getError());
			}
		});
		// A failure is also thrown from here, so main ends with it after errorSync has printed it.
		service.synchronize();
	}

	static void print(String what, List<ISyncObject> objects)
	{
		// An empty list prints nothing.
		for (ISyncObject object : objects)
			System.out.println(what + " " + object.getId());
	}
}
