package metis.helper;

import java.nio.ByteBuffer;
import java.util.List;

public class ByteHelper {

	/**
	 * 기존 바이트시퀀스에 새로운 바이트시퀀스를 붙인다.
	 * 
	 * @param list
	 *            기존 바이트시퀀스 리스트
	 * @param data
	 *            새 바이트시퀀스
	 * 
	 * @exception IllegalArgumentException
	 *                list or data가 null
	 */
	public static void addByteList(List<Byte> list, byte[] data) {
		if (list == null || data == null)
			throw new IllegalArgumentException("List or data is null");

		for (byte b : data) {
			list.add(b);
		}
	}

	/**
	 * <pre>
	 * 입력 데이터가 시작심볼과 종료심볼로 시작하고 끝나는지를 체크한다.
	 * 입력 데이터 끝에 개행문자(\n)가 있다면 제거한다.
	 * 
	 * 체크항목은
	 * 1. data 길이가 시작심볼과 종료심볼을 합한 것 보다 작은지
	 * 2. data가 시작심볼로 시작하는지
	 * 3. data가 종료심볼로 끝나는지
	 * </pre>
	 * 
	 * @param beginMark
	 *            시작 심볼(바이트시퀀스)
	 * @param endMark
	 *            종료 심볼(바이트시퀀스)
	 * @param data
	 *            입력 데이터
	 * @return 시작과 종료심볼 존재 여부<br/>
	 *         true : data가 beginMark와 endMark로 시작하고 끝날 때<br/>
	 *         false : data가 beginMark와 endMark로 시작하지 않거나 끝나지 않을 때
	 */
	public static boolean isExistBeginEndMark(byte[] beginMark, byte[] endMark, byte[] data) {
		if (data == null) {
			return false;
		} else {
			// 데이터 끝에 개행문자가 있다면 제거한다.
			if (data.length > 0 && data[data.length - 1] == 0x0A) {
				// Only one trailing newline byte is dropped, and before the length check, so the
				// end mark is compared against the byte in front of it.
				byte[] temp = new byte[data.length - 1];
				System.arraycopy(data, 0, temp, 0, data.length - 1);
				data = temp.clone();
			}
			// This also keeps both loops below inside data, since data is at least as long as both
			// marks together.
			if (data.length < beginMark.length + endMark.length) {
				// 데이터가 시작심볼과 종료심볼을 합한 길이보다 짧으면 전문이 아니다.
				return false;
			}
		}

		// 전문 시작 문자열과 비교
		for (int i = 0; i < beginMark.length; i++) {
			if (beginMark[i] != data[i]) {
				return false;
			}
		}

		// 전문 끝 문자열과 비교
		for (int i = 0; i < endMark.length; i++) {
			// Aligns endMark to the tail: data length 10 and endMark length 2 compare positions 8
			// and 9.
			int pos = data.length - endMark.length + i;
			if (endMark[i] != data[pos]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * <pre>
	 * 전문 시작심볼이 존재하는지 알아낸다
	 * 
	 * 체크항목은
	 * 1. data가 beginMark 길이 이상인지
	 * 2. data가 beginMark 로 시작하는지
	 * </pre>
	 * 
	 * @param beginMark
	 *            시작 심볼(바이트시퀀스)
	 * @param data
	 *            입력 데이터
	 */
	public static boolean isExistBeginMark(byte[] beginMark, byte[] data){
		if (data == null || data.length < beginMark.length) {
			return false;
		}
		
		for (int i = 0; i < beginMark.length; i++) {
			if (beginMark[i] != data[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	public static ByteBuffer byteArrayToByteBuffer(int capacity, byte[] bytes) {
		ByteBuffer buff = ByteBuffer.allocate(capacity);

		byte[] newBytes = new byte[capacity];

		// 앞쪽은 0으로 채우고 bytes를 오른쪽 정렬한다
		for (int i = 0; i < capacity; i++) {
			// Right-aligns bytes: capacity 4 and {1, 2} give {0, 0, 1, 2}. If bytes is longer than
			// capacity, only its last capacity bytes are kept.
			if (i + bytes.length < capacity) {
				newBytes[i] = 0x00;
			} else {
				newBytes[i] = bytes[i + bytes.length - capacity];
			}
		}
		buff = ByteBuffer.wrap(newBytes);
		return buff;
	}
		
}
