/*
 * Keeps one tile index byte per map cell and renders tiles into an off-screen buffer that acts as
 * a wrap-around ring in both directions. Tiles are cut from the public `image`, which starts null
 * and is the source for every tile draw. `readTiles` fills the cells, and `drawAll` paints the
 * visible grid. The scroll methods shift the pixel offsets and redraw only the newly exposed
 * column or row into the ring slot it now occupies. `paint` draws that buffer four times so the
 * wrap seam stays covered.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ScrollingTileMap {
  /**
   * Screen counts are stored one greater so a partly shown extra tile fits. For example, with
   * 16-pixel tiles, 8 columns on screen and 20 in the map, `columnsOnScreen` becomes 9 and
   * `viewWidth` becomes 144. A dimension where the screen covers the whole map is flagged full,
   * and the buffer then takes the map size in that dimension.
   */
  public ScrollingTileMap(GameCanvas tileSourceCanvas,
                          short tileWidth, short tileHeight,
                          short columnsOnScreen, short rowsOnScreen,
                          short columnsInMap, short rowsInMap,
                          int xStep, int yStep) {
    this.tileSource = tileSourceCanvas;
    int actualColumns = columnsInMap;
    int actualRows = rowsInMap;

    image = null;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    this.xStep = xStep;
    this.yStep = yStep;
    fullWidth = false;
    fullHeight = false;

    if (columnsOnScreen >= columnsInMap) {
      fullWidth = true;
      actualColumns = columnsOnScreen;
    }
    if (rowsOnScreen >= rowsInMap) {
      fullHeight = true;
      actualRows = rowsOnScreen + 1;
    }
    this.columnsOnScreen = (short)(columnsOnScreen + 1);
    this.rowsOnScreen = (short)(rowsOnScreen + 1);
    this.columnsInMap = columnsInMap;
    this.rowsInMap = rowsInMap;
    viewWidth = (short)(this.columnsOnScreen * this.tileWidth);
    this.viewHeight = (short)(this.rowsOnScreen * this.tileHeight);
    this.mapWidth = (short)(this.columnsInMap * this.tileWidth);
    this.mapHeight = (short)(this.rowsInMap * this.tileHeight);
    actualColumnsInMap = (short)actualColumns;
    // The cell array stride is `actualColumnsInMap`, which can exceed `columnsInMap` when the
    // width is full.
    dataSize = actualColumnsInMap * actualRows;

    short bufferWidth = viewWidth;
    if (fullWidth)
      bufferWidth = mapWidth;
    short bufferHeight = viewHeight;
    if (fullHeight)
      bufferHeight = mapHeight;
    tileIndices = new byte[dataSize];
    buffer = this.tileSource.createImage(bufferWidth, bufferHeight);
    canvas = buffer.graphics;
  }

  /**
   * Reads bytes row by row, each masked to 0..255 and stored as a signed byte. A read that throws
   * leaves its cell unchanged, so it stays 0 from the fresh array.
   */
  public final void readTiles(InputStream dataReader) {
    for (int j = 0; j < rowsInMap; j++)
      for (int i = 0; i < columnsInMap; i++) {
        try {
          int tile = dataReader.read() & 0xFF;
          tileIndices[computeIndex(i, j)] = (byte)tile;
        } catch (IOException e) {}
      }
    // Starts at column 0 and row (mapHeight - 128) / 8 - 1. For example, a mapHeight of 320 gives
    // 192 / 8 - 1 = 23.
    setPosition(0, (mapHeight - 128) / 8 - 1);
  }

  /**
   * A negative row folds into 0..23: -1 gives (24 - 1) % 24 = 23, and -24 gives 24 % 24 = 0. The
   * result is then clamped into [0, dataSize - 1], so out-of-range cells reuse the first or last
   * entry.
   */
  private int computeIndex(int column, int row) {
    // negative rows wrap around within a band of 24 rows
    if (row < 0) {
      row = -row;
      row = (24 - row % 24) % 24;
    }
    int index = column + row * actualColumnsInMap;
    if (index < 0)
      index = 0;
    if (index >= dataSize)
      index = dataSize - 1;
    return index;
  }

  /**
   * Uses the same fold as `computeIndex`, but rows at or past `rowsInMap` return the offset of row
   * `rowsInMap` instead of being clamped.
   */
  private int rowOffset(int row) {
    if (row < 0) {
      row = -row;
      row = (24 - row % 24) % 24;
    }
    if (row >= rowsInMap)
      return rowsInMap * actualColumnsInMap;
    else
      return row * actualColumnsInMap;
  }

  /**
   * Clears the sub-tile offsets and the ring origin, so the next `drawAll` starts the buffer at
   * slot 0,0.
   */
  private void setPosition(int topLeftColumn, int topLeftRow) {
    firstColumn = topLeftColumn;
    firstRow = topLeftRow;
    offsetX = 0;
    offsetY = 0;
    screenX = 0;
    screenY = 0;
  }

  public final void drawAll() {
    int columns = columnsOnScreen;
    short rows = rowsOnScreen;
    if (fullWidth)
      columns = columnsInMap + 1;
    if (fullHeight)
      rows = rowsInMap;
    for (int row = 0; row < rows; row++)
      for (int column = 0; column < columns; column++) {
        int x = column * tileWidth;
        int y = row * tileHeight;
        // The clip limits the draw to this one cell, so only the strip selected below shows
        // through.
        canvas.setClipRect(x, y, tileWidth, tileHeight);
        if (column + firstColumn < columnsInMap && row + firstRow < rowsInMap) {
          int index = computeIndex(column + firstColumn, row + firstRow);
          // the tile index selects an 8-pixel strip of the tile image
          canvas.drawImage(image, x, y - (tileIndices[index] << 3));
        }
      }
  }

  public final int getScrollX() {
    return firstColumn * tileWidth + offsetX;
  }

  public final int getScrollY() {
    return firstRow * tileHeight + offsetY;
  }

  /**
   * `offsetX` falls by `xStep`, and once it goes negative one column is taken from the left,
   * stopping at column 0. Only a column change redraws: the ring slot steps back one tile,
   * wrapping to the last slot, and the new left column is drawn downward from `screenY`.
   */
  public final void scrollLeft() {
    if (fullWidth)
      return;
    int previousColumn = firstColumn;
    offsetX -= xStep;
    if (offsetX < 0) {
      offsetX += tileWidth;
      firstColumn--;
      if (firstColumn < 0) {
        firstColumn = 0;
        offsetX = 0;
      }
    }
    if (previousColumn != firstColumn) {
      screenX -= tileWidth;
      if (screenX < 0)
        screenX = viewWidth - tileWidth;
      int columnScreenX = screenX;
      int rowScreenY = screenY;
      int rowIndex = computeIndex(firstColumn, firstRow);
      int rowLimit = rowIndex + rowOffset(rowsOnScreen);
      int wrapSize = actualColumnsInMap * 24;
      if (fullHeight)
        rowLimit = rowIndex + rowOffset(rowsInMap);
      for (; rowIndex < rowLimit; rowIndex += actualColumnsInMap) {
        canvas.setClipRect(columnScreenX, rowScreenY, tileWidth, tileHeight);
        int index = rowIndex;
        // With a negative first row, indices past the 24-row band are pulled back by one band.
        if (firstRow < 0 && index > wrapSize)
          index -= wrapSize;
        int offsetRowY = rowScreenY - (tileIndices[index] << 3);
        canvas.drawImage(image, columnScreenX, offsetRowY);
        rowScreenY += tileHeight;
        // Moving down past the buffer bottom wraps to the top ring row.
        if (rowScreenY >= viewHeight)
          rowScreenY = 0;
      }
    }
  }

  /**
   * The carry triggers only when `offsetX` exceeds `tileWidth`, so it may rest at exactly
   * `tileWidth`. The incoming right column is drawn into the current slot before `screenX`
   * advances. Its cap is `columnsInMap - columnsOnScreen` with `offsetX` set to `tileWidth`.
   */
  public final void scrollRight() {
    if (fullWidth)
      return;
    int previousColumn = firstColumn;
    offsetX += xStep;
    if (offsetX > tileWidth) {
      offsetX -= tileWidth;
      firstColumn++;
      if (firstColumn > columnsInMap - columnsOnScreen) {
        firstColumn = columnsInMap - columnsOnScreen;
        offsetX = tileWidth;
      }
    }
    if (previousColumn != firstColumn) {
      int columnScreenX = screenX;
      int rowScreenY = screenY;
      int rowIndex = firstColumn + columnsOnScreen - 1 + rowOffset(firstRow);
      int rowLimit = rowIndex + rowOffset(rowsOnScreen);
      int wrapSize = actualColumnsInMap * 24;
      if (fullHeight)
        rowLimit = rowIndex + rowOffset(rowsInMap);
      for (; rowIndex < rowLimit; rowIndex += actualColumnsInMap) {
        canvas.setClipRect(columnScreenX, rowScreenY, tileWidth, tileHeight);
        int index = rowIndex;
        if (firstRow < 0 && index > wrapSize)
          index -= wrapSize;
        int offsetRowY = rowScreenY - (tileIndices[index] << 3);
        canvas.drawImage(image, columnScreenX, offsetRowY);
        rowScreenY += tileHeight;
        if (rowScreenY >= viewHeight)
          rowScreenY = 0;
      }
      screenX += tileWidth;
      if (screenX >= viewWidth)
        screenX = 0;
    }
  }

  /**
   * `firstRow` has no lower bound here, so negative rows rely on the 24-row fold in
   * `computeIndex`. The new top row is drawn left to right from the stepped-back `screenY` slot.
   */
  public final void scrollUp() {
    if (fullHeight)
      return;
    int previousRow = firstRow;
    offsetY -= yStep;
    if (offsetY < 0) {
      offsetY += tileHeight;
      firstRow--;
    }
    if (previousRow != firstRow) {
      screenY -= tileHeight;
      if (screenY < 0)
        screenY = viewHeight - tileHeight;
      int columnScreenX = screenX;
      int rowScreenY = screenY;
      int rowIndex = computeIndex(firstColumn, firstRow);
      int rowLimit = rowIndex + columnsOnScreen;
      if (fullWidth)
        rowLimit = rowIndex + columnsInMap + 1;
      for (; rowIndex < rowLimit; rowIndex++) {
        canvas.setClipRect(columnScreenX, rowScreenY, tileWidth, tileHeight);
        int offsetRowY = rowScreenY - (tileIndices[rowIndex] << 3);
        canvas.drawImage(image, columnScreenX, offsetRowY);
        columnScreenX += tileWidth;
        if (columnScreenX >= viewWidth)
          columnScreenX = 0;
      }
    }
  }

  /**
   * Mirrors the lower limit that `scrollLeft` enforces.
   */
  public final boolean canScrollBackward() {
    return offsetX > 0 || firstColumn > 0;
  }

  /**
   * Mirrors the upper limit that `scrollRight` enforces.
   */
  public final boolean canScrollForward() {
    return offsetX < tileWidth || firstColumn < columnsInMap - columnsOnScreen;
  }

  /**
   * The buffer is shifted by the ring origin plus the sub-tile offset, then repeated one view to
   * the right, one below and diagonally. For example, with `screenX` at 32 and `offsetX` at 5, the
   * copies sit at x = -37 and x = -37 + viewWidth, filling the 128-pixel clip.
   */
  public final void paint(GraphicsWrapper canvas) {
    canvas.setClipRect(0, 0, 128, 128);
    int left = -(screenX + offsetX);
    int right = left + viewWidth;
    int top = -(screenY + offsetY);
    int bottom = top + viewHeight;

    canvas.drawImage(buffer, left, top);
    canvas.drawImage(buffer, right, top);
    canvas.drawImage(buffer, left, bottom);
    canvas.drawImage(buffer, right, bottom);
  }

  private short tileWidth;
  private short tileHeight;
  private short columnsOnScreen;
  private short rowsOnScreen;
  private short viewWidth;
  private short viewHeight;
  private short actualColumnsInMap;
  private int dataSize;
  private short columnsInMap;
  private short rowsInMap;
  private short mapWidth;
  private short mapHeight;
  private int firstColumn;
  private int firstRow;
  private int offsetX;
  private int offsetY;
  private int xStep;
  private int yStep;
  private boolean fullWidth;
  private boolean fullHeight;
  /**
   * Row-major cell indices, each choosing the 8-pixel strip of `image` drawn for that cell.
   */
  public byte[] tileIndices;
  private GameImage buffer;
  private GraphicsWrapper canvas;
  public GameCanvas tileSource;
  public GameImage image;
  /**
   * Ring slot in the buffer where `firstColumn` and `firstRow` are currently drawn, kept in whole
   * tile steps.
   */
  private int screenX;
  private int screenY;
}
