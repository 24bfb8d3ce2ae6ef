package com.lanbebex.carzonrent.util;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lanbebex.carzonrent.database.LanbeBexDatabaseHelper;
import com.lanbebex.carzonrent.model.OnBoardImage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pages of on-boarding documents that were picked on this device (table
 * "on_board_image"): one row per page, keyed by document type and the owner's identifier
 * (car, chauffeur or vendor id). Database errors are logged and reported as a count of 0,
 * a null record or an empty list.
 */
public class ImageCacheManager {

    private static final String COLUMN_IMAGE_TYPE = "imageType";
    private static final String COLUMN_IDENTIFIER = "identifier";
    private static final String COLUMN_URI_PATH = "uriPath";
    private static final String COLUMN_PAGE_NUMBER = "pageNumber";

    private final LanbeBexDatabaseHelper mDatabaseHelper;
    private Dao<OnBoardImage, Integer> mImageDao;

    public ImageCacheManager(LanbeBexDatabaseHelper databaseHelper) {
        this.mDatabaseHelper = databaseHelper;
    }

    private synchronized Dao<OnBoardImage, Integer> getImageDao() throws SQLException {
        if (mImageDao == null) {
            mImageDao = mDatabaseHelper.getDao(OnBoardImage.class);
        }
        return mImageDao;
    }

    /**
     * Stores a new page. Returns the number of rows created (1 on success, 0 on failure).
     */
    public long saveImage(OnBoardImage image) {
        if (image == null) {
            return 0;
        }
        try {
            long count = getImageDao().create(image);
            LanbeBexLogger.getInstance().getLog().info("ImageCacheManager::saveImage::" + image + "::count::" + count);
            return count;
        } catch (SQLException e) {
            LanbeBexLogger.getInstance().getLog().error("ImageCacheManager::saveImage::", e);
            return 0;
        }
    }

    /**
     * All pages of one document type for one owner, in page order.
     */
    public List<OnBoardImage> getAllImage(int imageType, String identifier) {
        try {
            QueryBuilder<OnBoardImage, Integer> queryBuilder = getImageDao().queryBuilder();
            queryBuilder.where()
                    .eq(COLUMN_IMAGE_TYPE, new SelectArg(imageType))
                    .and()
                    .eq(COLUMN_IDENTIFIER, new SelectArg(identifier));
            queryBuilder.orderBy(COLUMN_PAGE_NUMBER, true);
            return queryBuilder.query();
        } catch (SQLException e) {
            LanbeBexLogger.getInstance().getLog().error("ImageCacheManager::getAllImage::", e);
            return new ArrayList<>();
        }
    }

    /**
     * The page stored for the given path, or null when there is none.
     */
    public OnBoardImage getImageByUri(String imageUri) {
        if (imageUri == null) {
            return null;
        }
        try {
            QueryBuilder<OnBoardImage, Integer> queryBuilder = getImageDao().queryBuilder();
            queryBuilder.where().eq(COLUMN_URI_PATH, new SelectArg(imageUri));
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            LanbeBexLogger.getInstance().getLog().error("ImageCacheManager::getImageByUri::", e);
            return null;
        }
    }

    /**
     * Points the stored page at a new path. Returns the number of rows updated.
     */
    public long modifyImage(OnBoardImage onBoardImage, String uri) {
        if (onBoardImage == null) {
            return 0;
        }
        try {
            onBoardImage.setUriPath(uri);
            long count = getImageDao().update(onBoardImage);
            LanbeBexLogger.getInstance().getLog().info("ImageCacheManager::modifyImage::" + onBoardImage + "::count::" + count);
            return count;
        } catch (SQLException e) {
            LanbeBexLogger.getInstance().getLog().error("ImageCacheManager::modifyImage::", e);
            return 0;
        }
    }

    /**
     * Deletes the stored page. Returns the number of rows deleted.
     */
    public long removeImage(OnBoardImage onBoardImage) {
        if (onBoardImage == null) {
            return 0;
        }
        try {
            long count = getImageDao().delete(onBoardImage);
            LanbeBexLogger.getInstance().getLog().info("ImageCacheManager::removeImage::" + onBoardImage + "::count::" + count);
            return count;
        } catch (SQLException e) {
            LanbeBexLogger.getInstance().getLog().error("ImageCacheManager::removeImage::", e);
            return 0;
        }
    }
}
