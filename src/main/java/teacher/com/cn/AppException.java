/*
 * Checked exception that carries the underlying failure as its cause, such as the IOException from
 * a file upload.
 */
package teacher.com.cn;

/**
 * 应用异常：网络上传等操作失败时抛出，包装原始异常
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(Throwable cause) {
		super(cause);
	}
}
