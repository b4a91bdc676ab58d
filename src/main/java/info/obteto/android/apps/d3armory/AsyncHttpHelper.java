/*
 * Wraps the loopj AsyncHttpClient to fetch URLs as text or bytes, and runs batches of request
 * tasks with retries and timeouts. The handler classes record when they were created and a caller
 * value, then pass both to an abstract success callback. A BatchTask wraps each IRequestTask in a
 * container that holds an id and a retry count. Scheduling, timeout sweeps, cancellation and
 * additions are all posted as messages to one Handler, and the owner hears of progress and of the
 * batch's end through IRequestTaskOwner. Replies and messages carry a container id, so whatever
 * still holds an outdated id finds no container and is dropped.
 */
package info.obteto.android.apps.d3armory;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import info.obteto.purejava.datatype.ByRef;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpHelper {
    public static abstract class EnhancedAsyncHttpResponseHandler<P> extends AsyncHttpResponseHandler {
		protected long startTime;
		protected P parameter;
		
		public EnhancedAsyncHttpResponseHandler(P parameter) {
			this.parameter = parameter;
			// Wall-clock milliseconds at construction, not when the request is actually sent.
			startTime = new Date().getTime();
		}
		
    	/**
    	 * Only success is rerouted; failure callbacks fall to the base class unless a subclass
    	 * overrides them.
    	 */
    	@Override
        public void onSuccess(String response) {
    		onEnhancedSuccess(response, startTime, parameter);
        }
    	
    	public abstract void onEnhancedSuccess(String response, long startTime, P parameter);
    }
    
    /**
     * Byte-array twin of the text handler, with the same start-time and parameter forwarding.
     */
    public static abstract class EnhancedBinaryHttpResponseHandler<P> extends BinaryHttpResponseHandler {
		protected long startTime;
		protected P parameter;
		
		public EnhancedBinaryHttpResponseHandler(P parameter) {
			this.parameter = parameter;
			startTime = new Date().getTime();
		}
		
    	@Override
        public void onSuccess(byte[] responseBody) {
    		onEnhancedSuccess(responseBody, startTime, parameter);
        }
    	
    	public abstract void onEnhancedSuccess(byte[] response, long startTime, P parameter);
    }
    
    /**
     * Each call builds a fresh client; the overload taking a client lets callers share one.
     */
    public static <P> void getPage(String url, EnhancedAsyncHttpResponseHandler<P> enhancedResponseHandler) {
    	AsyncHttpClient client = new AsyncHttpClient();
    	getPage(client, url, enhancedResponseHandler);
    }
    
    public static <P> void getPage(AsyncHttpClient client, String url, EnhancedAsyncHttpResponseHandler<P> enhancedResponseHandler) {    	
    	client.get(url, enhancedResponseHandler);
    }
    
    public static <P> void getPage(String url, EnhancedBinaryHttpResponseHandler<P> enhancedResponseHandler) {
    	AsyncHttpClient client = new AsyncHttpClient();
    	getPage(client, url, enhancedResponseHandler);
    }
    
    public static <P> void getPage(AsyncHttpClient client, String url, EnhancedBinaryHttpResponseHandler<P> enhancedResponseHandler) {    	
    	client.get(url, enhancedResponseHandler);
    }

    /**
     * A thread count of 0 leaves the client's default thread pool in place.
     */
    public static BatchTask startAsyncRequest(ArrayList<IRequestTask> tasks, IRequestTaskOwner owner, int maxRetry, int minRetryInteval, long requestTimeOut) {
    	return startAsyncRequest(tasks, owner, maxRetry, minRetryInteval, requestTimeOut, 0);
    }
    
    /**
     * The batch is started before it is returned; keep the result to cancel it or add tasks.
     */
    public static BatchTask startAsyncRequest(ArrayList<IRequestTask> tasks, IRequestTaskOwner owner, int maxRetry, int minRetryInteval, long requestTimeOut, int maxThreadNum) {
    	BatchTask bt = new BatchTask(tasks, owner, maxRetry, minRetryInteval, requestTimeOut, maxThreadNum);
    	bt.start();
    	return bt;
    }
    
    public static BatchTask startAsyncRequest(IRequestTask task, IRequestTaskOwner owner, int maxRetry, int minRetryInteval, long requestTimeOut) {
    	return startAsyncRequest(task, owner, maxRetry, minRetryInteval, requestTimeOut, 0);
    }
    
    public static BatchTask startAsyncRequest(IRequestTask task, IRequestTaskOwner owner, int maxRetry, int minRetryInteval, long requestTimeOut, int maxThreadNum) {
        ArrayList<IRequestTask> taskList = new ArrayList<IRequestTask>();
        taskList.add(task);
        BatchTask bt = new BatchTask(taskList, owner, maxRetry, minRetryInteval, requestTimeOut, maxThreadNum);
        bt.start();
        return bt;
    }

    public interface IRequestTaskOwner {
    	static final int Reason_Retry = 1;
    	static final int Reason_Failed = 2;
    	static final int Reason_Completed = 3;
    	static final int Reason_BeforeGetPage = 4;
    	
    	void updateProgress(IRequestTask task, int reason, int retry);
    	void allCompleted(ArrayList<IRequestTask> unCompletedTask, boolean cancelled);
    	/**
    	 * Returning false ends the task's retries at once. Leaving updateRetry null or setting it
    	 * true lets a Reason_Retry progress call go out, and false suppresses it. Only text
    	 * requests call this.
    	 */
    	boolean onRequestException(IRequestTask task, Throwable t, ByRef<Boolean> updateRetry);
    }
    
    public interface IRequestTask {
    	boolean isCompleted();
    	boolean requestStringResponse();
    	String getUri();
		/**
		 * Returning true reschedules the task after scheduleTaskDelay ms (0 if unset). Returning
		 * false with a negative delay fails it for good, and any other false counts as one failed
		 * attempt.
		 */
		boolean processResponse(Object response, ByRef<Integer> scheduleTaskDelay, ByRef<Boolean> resetRetry);
		void preProcessResponse(Object response);
    }

    public static class BatchTask {
    	private static final int Msg_ScheduleTask = 1;
    	private static final int Msg_CheckTimeout = 2;
    	private static final int Msg_UserCancel = 3;
    	private static final int Msg_AddTasks = 4;
    	
    	/**
    	 * Milliseconds between timeout sweeps.
    	 */
    	private static final int CheckTimeInteval = 10000;
    	
    	AsyncHttpClient client;
    	ArrayList<RequestTaskContainer> taskList;
    	IRequestTaskOwner owner;
    	int maxRetry;
    	int minRetryInteval;
    	long requestTimeOut;
    	
    	/**
    	 * maxRetry is the number of attempts allowed. With 3, failures raise retry to 1 and then 2
    	 * (each rescheduled), and the third reaches 3 and reports Reason_Failed. With 0, no
    	 * request is ever sent and the batch ends at once, listing every task.
    	 */
    	public BatchTask(ArrayList<IRequestTask> tasks, IRequestTaskOwner owner, int maxRetry, int minRetryInteval, long requestTimeOut, int maxThreadCount) {
    		this.maxRetry = maxRetry;
    		this.minRetryInteval = minRetryInteval;
    		this.requestTimeOut = requestTimeOut;
    		this.owner = owner;
    		taskList = new ArrayList<RequestTaskContainer>();
    		for (IRequestTask task: tasks)
    			taskList.add(new RequestTaskContainer(task));
    		// Built on the constructing thread; the Handler field below is also bound to that
    		// thread's Looper, which must exist.
    		client = new AsyncHttpClient() {
    			// loopj hands every request of a client the same HttpContext, from which requests running at
    			// once take each other's host and connection; each request gets its own, over the shared one.
    			@Override
    			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
    				return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
    			}
    		};
    		// Executors.newFixedThreadPool returns a ThreadPoolExecutor, so the cast holds.
    		if (maxThreadCount > 0)
    			client.setThreadPool((ThreadPoolExecutor)Executors.newFixedThreadPool(maxThreadCount));
    	}
    	
    	/**
    	 * Queues one schedule message per container and the first timeout sweep; nothing runs
    	 * until the Handler's thread processes them.
    	 */
    	public void start() {
    		for (RequestTaskContainer t: taskList)
    			handler.sendMessage(Message.obtain(handler, Msg_ScheduleTask, t.id));
    		handler.sendEmptyMessageDelayed(Msg_CheckTimeout, CheckTimeInteval);
    	}
    	
    	/**
    	 * Asynchronous: the cancellation takes effect when the Handler processes the message.
    	 */
    	public void cancel() {
    		handler.sendEmptyMessage(Msg_UserCancel);
    	}
    	
    	public void addTasks(ArrayList<IRequestTask> newTasks) {
    		handler.sendMessage(handler.obtainMessage(Msg_AddTasks, newTasks));
    	}
    	
    	public void addTask(IRequestTask newTask) {
    		ArrayList<IRequestTask> taskList = new ArrayList<IRequestTask>();
    		taskList.add(newTask);
    		handler.sendMessage(handler.obtainMessage(Msg_AddTasks, taskList));
    	}
    	
    	class RequestTaskContainer {
    		/**
    		 * Replaced on every retry, cancel and fail, so queued messages and late replies
    		 * holding the old id find nothing.
    		 */
    		public int id;
    		public int retry;
    		public IRequestTask task;
    		public long startTime;
    		/**
    		 * The response handler of the last request: loopj holds it only weakly until its reply is handled.
    		 */
    		public AsyncHttpResponseHandler responseHandler;
    		
    		public RequestTaskContainer(IRequestTask task) {
    			this.task = task;
    			id = ++idGenerator;
    			startTime = 0;
    			retry = 0;
    		}
    		
    		/**
    		 * The count stops at maxRetry, so reachMaxRetry stays true once reached.
    		 */
    		public void retry() {
    			id = ++idGenerator;
    			if (retry < maxRetry)
    				retry++;
    		}
    		
    		/**
    		 * Same effect as fail: a new id and an exhausted retry count, so the task is never
    		 * requested again.
    		 */
    		public void cancel() {
    			id = ++idGenerator;
    			retry = maxRetry;
    		}
    		
    		public void fail() {
    			id = ++idGenerator;
    			retry = maxRetry;
    		}
    		
    		public boolean isCompleted() {
    			return task.isCompleted();
    		}
    		
    		public boolean reachMaxRetry() {
    			return retry >= maxRetry;
    		}
    		
    		public boolean requestStringResponse() {
    			return task.requestStringResponse();
    		}
    		
    		public String getUri() {
    			return task.getUri();
    		}
    		
    		public boolean processResponse(Object response, ByRef<Integer> scheduleTaskDelay, ByRef<Boolean> resetRetry) {
    			return task.processResponse(response, scheduleTaskDelay, resetRetry);
    		}
    		
    		public void preProcessResponse(Object response) {
    			task.preProcessResponse(response);
    		}
    	}
    	
    	/**
    	 * Shared by all containers of this batch, so ids stay unique within it.
    	 */
    	private int idGenerator = 0;
    	/**
    	 * Linear search; null means the id is outdated or the list was cleared.
    	 */
    	final RequestTaskContainer getTaskById(final int id) {
    		return Iterators.find(taskList.iterator(), new Predicate<RequestTaskContainer>() { 
    			public boolean apply(RequestTaskContainer input) { return input.id == id; }
    		}, null);
    	}
    	
    	final void removeTaskById(final int id) {
    		Iterators.removeIf(taskList.iterator(), new Predicate<RequestTaskContainer>() { 
    			public boolean apply(RequestTaskContainer input) { return input.id == id; }
    		});
    	}
    	
		/**
		 * Time the queued timeout sweep is due, or 0 when none is known to be queued; keeps sweeps
		 * from piling up.
		 */
		long nextTimeOutCheckTime = 0;
    	Handler handler = new Handler() {
    		
    		@Override    	    
            public void handleMessage(Message msg) {
    			if (msg.what == Msg_ScheduleTask) {
    				final RequestTaskContainer task = getTaskFromMsg(msg);
    				if (task == null)
    					return;
    		        // A completed task is removed but still reports complete, so it falls into the
    		        // else branch below, which ends the batch if nothing is left.
    		        if (task.isCompleted()) {
						removeTaskById(task.id);
    		        	owner.updateProgress(task.task, IRequestTaskOwner.Reason_Completed, task.retry);
    		        }
    		        if (!task.isCompleted() && !task.reachMaxRetry()) {
	    		        // A nonzero startTime marks a request in flight for the timeout sweep.
	    		        task.startTime = new Date().getTime();
	    		        if (task.requestStringResponse()) {
	    		        	owner.updateProgress(task.task, IRequestTaskOwner.Reason_BeforeGetPage, task.retry);
	    		        	// The handler keeps the id current at send time; if a timeout retries
	    		        	// the task first, this reply is dropped.
	    		        	getPage(client, task.getUri(), new EnhancedAsyncHttpResponseHandler<Integer>(task.id) {
	    		        			{ task.responseHandler = this; }
	    		        			
	    		        			// Pre-processing always runs before processing, each looking
	    		        			// the task up by id.
	    		        			public void onEnhancedSuccess(String response, long startTime, Integer parameter) {
	    		        				onPrehandleContent(response);
	    		        				processResponse(response, parameter);
	    		        			}
	    		        			
	    		        			public void onFailure(Throwable t, String content) {
	    		        				t.printStackTrace();
									RequestTaskContainer task = getTaskById(parameter);
									if (task != null) {
										ByRef<Boolean> updateRetry = new ByRef<Boolean>();
										// The owner declining the error makes the task fail: retry
										// jumps to maxRetry, and requestFailure then reports
										// Reason_Failed.
										if (!owner.onRequestException(task.task, t, updateRetry))
											task.fail();
										// An unset updateRetry counts as true.
										requestFailure(task, task.startTime, updateRetry.getValue() == null || updateRetry.getValue());
									}
	    		        			}
	    		        			
	    		        			public void onPrehandleContent(String response) {
	    		        				preProcessResponse(response, parameter);
	    		        			}
	    		        		});
	    		        } else {
	    		        	owner.updateProgress(task.task, IRequestTaskOwner.Reason_BeforeGetPage, task.retry);
	    		        	getPage(client, task.getUri(), new EnhancedBinaryHttpResponseHandler<Integer>(task.id) {
	    		        			{ task.responseHandler = this; }
	    		        			
	    		        			public void onEnhancedSuccess(byte[] response, long startTime, Integer parameter) {
	    		        				onPrehandleContent(response);
	    		        				processResponse(response, parameter);
	    		        			}
	    		        			
	    		        			// The byte path does not consult the owner and always reports
	    		        			// the retry.
	    		        			public void onFailure(Throwable t, String content) {
	    		        				t.printStackTrace();
									RequestTaskContainer task = getTaskById(parameter);
									if (task != null)
										requestFailure(task, task.startTime, true);
	    		        			}
	    		        			
	    		        			public void onPrehandleContent(byte[] response) {
	    		        				preProcessResponse(response, parameter);
	    		        			}
	    		        		});
	    		        }
		        	}
    		        else {
						// Looks for any container with attempts left. Completed tasks are already
						// removed, so reaching null means every remaining task has exhausted its
						// retries.
						final RequestTaskContainer remainTask = Iterators.find(taskList.iterator(), new Predicate<RequestTaskContainer>() { 
							public boolean apply(RequestTaskContainer input) { return input.retry < maxRetry; }
						}, null);
		        		if (remainTask == null) {
		        			ArrayList<IRequestTask> errorTasks = new ArrayList<IRequestTask>();
			    			for (RequestTaskContainer errorTask: taskList)
			    				errorTasks.add(errorTask.task);
					        // The list holds only failed tasks here, so it is empty when all
					        // succeeded. Clearing it makes later messages find nothing.
					        owner.allCompleted(errorTasks, false);
					        taskList.clear();
					        return;
		        		}
		       		}
    			} else if (msg.what == Msg_CheckTimeout) {
    				boolean needNextCheckTimeOut = false;
    				// Exhausted tasks do not keep the sweep alive; any other task that is over
    				// requestTimeOut is failed, which gives it a new id so its late reply is
    				// ignored.
    				for (final RequestTaskContainer task: taskList)
    					if (!task.reachMaxRetry()) {
    						needNextCheckTimeOut = true;
    						if (task.startTime != 0 && (new Date().getTime() - task.startTime) > requestTimeOut)
    							requestFailure(task, task.startTime, true);
    					}
    				
    				// Queues the next sweep only while work remains and none is due within half an
    				// interval. start() leaves the field at 0, so the first sweep gives 0 - now <
    				// 5000, queues another and sets now + 10000.
    				if (needNextCheckTimeOut && nextTimeOutCheckTime - new Date().getTime() < CheckTimeInteval / 2) {
    					handler.sendMessageDelayed(Message.obtain(handler, Msg_CheckTimeout), CheckTimeInteval);
    					nextTimeOutCheckTime = (new Date().getTime()) + CheckTimeInteval;
    				} else
    					nextTimeOutCheckTime = 0;
    			} else if (msg.what == Msg_UserCancel) {
    				// Each container gets a new id and an exhausted count, so replies and queued
    				// schedules are dropped. The list is not cleared, and the owner hears
    				// cancelled as true.
    				ArrayList<IRequestTask> errorTasks = new ArrayList<IRequestTask>();
	    			for (RequestTaskContainer errorTask: taskList) {
						errorTask.cancel();
	    				errorTasks.add(errorTask.task);
					}
		    		owner.allCompleted(errorTasks, true);
    			} else if (msg.what == Msg_AddTasks) {
    				// msg.obj is the list built by addTasks or addTask.
    				ArrayList<IRequestTask> newTasks = (ArrayList<IRequestTask>)msg.obj;
    				if (newTasks != null) {
	    				for (IRequestTask task: newTasks) {
	    					RequestTaskContainer rtc = new RequestTaskContainer(task);
	    					taskList.add(rtc);
	    					handler.sendMessage(Message.obtain(handler, Msg_ScheduleTask, rtc.id));
	    				}
	    				
	    				// May add a second sweep chain; the nextTimeOutCheckTime check in the
	    				// sweep keeps chains from multiplying.
	    				handler.sendEmptyMessageDelayed(Msg_CheckTimeout, CheckTimeInteval);
	    				return;
    				}
    			}
    			else
    				super.handleMessage(msg);
    		}
    		
    		private RequestTaskContainer getTaskFromMsg(Message msg) {
    			// Schedule messages carry the container id boxed as an Integer.
    			return BatchTask.this.getTaskById((Integer)msg.obj);
    		}
    		
    		// Retry delay is minRetryInteval minus how long the attempt took, floored at 0. With
    		// 5000 and a request begun 3000 ms ago, the wait is 2000 ms; a 15000 ms timeout gives
    		// 0.
    		final void requestFailure(RequestTaskContainer task, long startTime, boolean notifyForExceptionCallbackUpdate) {
    			task.startTime = 0;
    			task.retry();
    			if (task.retry < maxRetry) {
    				long retryDelay = minRetryInteval - (new Date().getTime() - startTime);
    				if (notifyForExceptionCallbackUpdate)
    					owner.updateProgress(task.task, IRequestTaskOwner.Reason_Retry, task.retry);
    				handler.sendMessageDelayed(Message.obtain(handler, Msg_ScheduleTask, task.id), retryDelay > 0 ? retryDelay : 0);
    			} else {
					owner.updateProgress(task.task, IRequestTaskOwner.Reason_Failed, task.retry);
					handler.sendMessage(Message.obtain(handler, Msg_ScheduleTask, task.id)); //Directly schedule till the end, since no retry here is scheduled.
				}
    		}
    		
    		final void processResponse(Object response, Integer parameter) {
    			final RequestTaskContainer task = getTaskById(parameter);
    			if (task != null) {
    				// Kept before clearing, so a failed reply's retry delay is still measured from
    				// when the request began.
    				long lastStartTime = task.startTime;
    				task.startTime = 0;
    				ByRef<Integer> delay = new ByRef<Integer>();
    				ByRef<Boolean> resetRetry = new ByRef<Boolean>();
    				if (task.processResponse(response, delay, resetRetry)) {
    					// True restores the full set of attempts.
    					if (resetRetry.getValue() != null && resetRetry.getValue())
    						task.retry = 0;
    					// The id stays the same; the schedule step then removes the task if
    					// complete or sends another request.
    					handler.sendMessageDelayed(Message.obtain(handler, Msg_ScheduleTask, task.id), delay.getValue() == null ? 0 : delay.getValue());
    				}else if (delay.getValue() != null && delay.getValue() < 0) {
    					task.fail();
						owner.updateProgress(task.task, IRequestTaskOwner.Reason_Failed, task.retry);
						handler.sendMessage(Message.obtain(handler, Msg_ScheduleTask, task.id)); //Directly schedule till the end, since no retry here is scheduled.
    				} else
    					requestFailure(task, lastStartTime, true);
    			}
    		}
    		
    		final void preProcessResponse(Object response, Integer parameter) {
    			// Outdated ids are skipped here too, so a superseded reply is neither
    			// pre-processed nor processed.
    			final RequestTaskContainer task = getTaskById(parameter);
    			if (task != null)
    				task.preProcessResponse(response);
    		}
    	};
    }
}
