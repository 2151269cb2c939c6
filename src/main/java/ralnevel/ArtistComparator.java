/*
 * Orders media sets by artist, ignoring case, with null artists after all others; equal artists,
 * including two nulls, fall back to title order.
 */
package ralnevel;

import com.prisario.mediaplayer.entity.MediaSet;

public class ArtistComparator extends TitleComparator
{
  @Override
  public String getOrderBy()
  {
    return "artist";
  }

  @Override
  public int compare(MediaSet first, MediaSet second)
  {
    if (first.getArtist() == null)
      return second.getArtist() == null ? super.compare(first, second) : 1;
    if (second.getArtist() == null)
      return -1;
    int result = first.getArtist().compareToIgnoreCase(second.getArtist());
    if (result == 0)
      return super.compare(first, second);
    return result;
  }
}
