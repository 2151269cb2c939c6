/*
 * Orders media sets by descending count, e.g. 5 before 3 since 3 - 5 is negative, with equal
 * counts ordered by title.
 */
package ralnevel;

import com.prisario.mediaplayer.entity.MediaSet;

public class CountComparator extends TitleComparator
{
  @Override
  public String getOrderBy()
  {
    return "count(musictbl._id)";
  }

  @Override
  public int compare(MediaSet first, MediaSet second)
  {
    int result = second.getCount() - first.getCount();
    if (result == 0)
      return super.compare(first, second);
    return result;
  }
}
