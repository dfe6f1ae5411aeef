/*
 * Declares ten void callbacks through which code can hand over parsed pieces of a response: named
 * and field values, ranges, request details, pairs, blocks, counts, text chunks, status and header
 * lines.
 */
package BranoNia;

public interface FeedResponseSink
{
	void onNamedValue(int type, String value);

	void onRange(String hash, int type, int line, boolean firstValue);

	void onRequestInfo(int lineLength, String url, String contextUrl, String historyHash, String parameters, String cookies, int articleHash, int useXPath, String otherRequest);

	void onFieldValue(int type, String value);

	void onPair(String map, String key);

	void onBlock(int blockType, long headerLength, int entrySet, byte[] contentHash, boolean boosted);

	void onCount(int rowCount);

	void onTextChunk(int index, String fileType);

	void onStatus(int feedLineLength);

	void onHeaderLine(String hash, int flag, String urlPattern);
}
