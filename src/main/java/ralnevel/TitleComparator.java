/*
 * Orders media sets by title ignoring case, with null titles after all others and two null titles
 * equal; subclasses use it to break ties.
 */
package ralnevel;

import com.prisario.mediaplayer.entity.MediaSet;

public class TitleComparator extends sort.MediaSetComparator
{
  @Override
  public String getOrderBy()
  {
    return "title";
  }

  @Override
  public int compare(MediaSet first, MediaSet second)
  {
    if (first.getTitle() == null)
      return second.getTitle() == null ? 0 : 1;
    if (second.getTitle() == null)
      return -1;
    return first.getTitle().compareToIgnoreCase(second.getTitle());
  }
}
