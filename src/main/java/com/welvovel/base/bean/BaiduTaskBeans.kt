/*
 * Gson shapes of the speech-to-text replies: createBaiduTask yields a task id, and queryBaiduTask
 * yields a list of per-task status and result.
 */
package com.welvovel.base.bean

/** Reply to creating a speech-to-text task. */
data class BaiduTaskBean(val task_id: String?)

/** Reply to querying tasks: the first entry's status and, once "Success", its result strings. */
data class BaiduQueryBean(val tasks_info: List<BaiduTaskInfo>)

data class BaiduTaskInfo(val task_id: String, val task_status: String, val task_result: BaiduTaskResult)

data class BaiduTaskResult(val result: List<String>?)
