package ralnevel;

import com.prisario.mediaplayer.entity.MediaSet;

public class DateComparator extends TitleComparator
{
  @Override
  public String getOrderBy()
  {
    return "max(date)";
  }

  // Newest first is the natural order for dates, so the flag is inverted
  @Override
  public void setReverse(boolean reverse)
  {
    super.setReverse(!reverse);
  }

  @Override
  public int compare(MediaSet first, MediaSet second)
  {
    // The long difference is reduced to its sign rather than cast to int, which could overflow.
    long difference = second.getDate() - first.getDate();
    if (difference > 0L)
      return 1;
    if (difference < 0L)
      return -1;
    return super.compare(first, second);
  }
}
