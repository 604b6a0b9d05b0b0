/*
 * Contract for splitting a PDF into sections and embedding them.
 */
package ec.tws2.back.lhia.procesor.service;

import java.util.List;

public interface SegmenterRepository {
	public void parseSegmenter();

	public List<String> segmentTextByChapter(String text);

	public void generateEmbeddingsForProducts();
}
